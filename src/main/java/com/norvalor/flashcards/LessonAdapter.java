/*
 * Adapts a list of lessons to list rows, each row showing the lesson's category name. getView
 * reuses the recycled row the list offers, or inflates listblacktext when there is none.
 */
package com.norvalor.flashcards;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.norvalor.flashcards.model.Lesson;

import java.util.List;

/**
 * Lists lessons by name, one listblacktext row each: the row sets its own colours, so the name
 * stays readable with the application context's theme.
 */
public class LessonAdapter extends ArrayAdapter<Lesson> {

    public LessonAdapter(Context context, int textViewResourceId, List<Lesson> lessons) {
        super(context, textViewResourceId, lessons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            // Always inflates listblacktext, whatever resource id the constructor received.
            // attachToRoot is false because the list adds the row itself.
            row = LayoutInflater.from(getContext()).inflate(R.layout.listblacktext, parent, false);
        }
        TextView name = (TextView) row.findViewById(R.id.list_content);
        // Set on every call, since a recycled row still shows the lesson it held before.
        name.setText(getItem(position).categoryName);
        return row;
    }
}
