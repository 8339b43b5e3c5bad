package com.norvalor.flashcards;

public final class R {
    public static final class attr {
    }
    public static final class drawable {
        public static final int app_background2=0x7f020000;
        public static final int back_card=0x7f020001;
        public static final int bottom_bar_backing=0x7f020002;
        public static final int cardnum_btn=0x7f020003;
        public static final int categories_btn=0x7f020004;
        public static final int darkdarkbg=0x7f020005;
        public static final int flip_btn_down=0x7f020006;
        public static final int flip_btn_up=0x7f020007;
        public static final int flip_button=0x7f020008;
        public static final int front_card2=0x7f020009;
        public static final int get_more_button=0x7f02000a;
        public static final int get_more_down=0x7f02000b;
        public static final int get_more_up=0x7f02000c;
        public static final int got_it_btn_down=0x7f02000d;
        public static final int got_it_btn_up=0x7f02000e;
        public static final int icon=0x7f02000f;
        public static final int lightlightbg=0x7f020010;
        public static final int next_button=0x7f020011;
        public static final int peach_bg=0x7f020012;
        public static final int top_bar_backing=0x7f020013;
        public static final int top_bar_frame=0x7f020014;
    }
    public static final class id {
        public static final int CharTxt=0x7f070007;
        public static final int MeaningTxt=0x7f070004;
        public static final int ReadingTxt=0x7f070002;
        public static final int animateCardsCB=0x7f07001f;
        public static final int availableLessons=0x7f070000;
        public static final int backCharTxt=0x7f070003;
        public static final int btn_list_content=0x7f070014;
        public static final int cardBack=0x7f07001b;
        public static final int cardContainer=0x7f070019;
        public static final int cardFront=0x7f07001a;
        public static final int cardKnown=0x7f070006;
        public static final int centerContainer=0x7f070018;
        public static final int correctBtn=0x7f070005;
        public static final int currentCard=0x7f07001e;
        public static final int currentCategory=0x7f07001d;
        public static final int detailsBar=0x7f07001c;
        public static final int downloadLessonsNM=0x7f070001;
        public static final int downloadNewLessonBtn=0x7f070012;
        public static final int downloadNewLessons=0x7f070010;
        public static final int enableSound=0x7f070020;
        public static final int feedbacksuggestions=0x7f07002b;
        public static final int knownBtnDone=0x7f070027;
        public static final int lessonDelete=0x7f07000d;
        public static final int lessonDetailsDescription=0x7f07000b;
        public static final int lessonDetailsTitle=0x7f07000a;
        public static final int lessonInstallButton=0x7f07000c;
        public static final int lessonInstallCancel=0x7f07000e;
        public static final int lessonPacks=0x7f07000f;
        public static final int lessonPacksBack=0x7f070011;
        public static final int lessonPacksScreen=0x7f070009;
        public static final int lessonSelectButtons=0x7f070013;
        public static final int list_content=0x7f070015;
        public static final int mainScreen=0x7f070017;
        public static final int version=0x7f070016;
        public static final int manageLessons=0x7f070029;
        public static final int pickCharSet=0x7f070028;
        public static final int settings=0x7f07002a;
        public static final int showBtn=0x7f070008;
        public static final int showKnown=0x7f070025;
        public static final int showUnknown=0x7f070024;
        public static final int simplifiedRb=0x7f070022;
        public static final int traditionalRb=0x7f070021;
        public static final int markAllUnknown=0x7f070026;
        public static final int optionsDoneBtn=0x7f070023;
    }
    public static final class layout {
        public static final int availablelessons=0x7f030000;
        public static final int cardback=0x7f030001;
        public static final int cardfront=0x7f030002;
        public static final int lessondetailsview=0x7f030003;
        public static final int lessondownloadtitle=0x7f030004;
        public static final int lessonpacks=0x7f030005;
        public static final int lessonselectdialog=0x7f030006;
        public static final int lessonselectlist=0x7f030007;
        public static final int listblacktext=0x7f030008;
        public static final int main=0x7f030009;
        public static final int optionsdialog=0x7f03000a;
        public static final int showwhichcardsdialog=0x7f03000b;
    }
    public static final class menu {
        public static final int mainmenu=0x7f060000;
    }
    public static final class string {
        public static final int animate=0x7f04000a;
        public static final int menu_settings=0x7f040011;
        public static final int app_name=0x7f040000;
        public static final int download=0x7f040010;
        public static final int got_it=0x7f040001;
        public static final int know_this_card=0x7f040002;
        public static final int mark_all_unknown=0x7f040007;
        public static final int show_cards_done=0x7f040008;
        public static final int settings=0x7f040009;
        public static final int pick=0x7f04000f;
        public static final int settings_done=0x7f04000e;
        public static final int show_unknown=0x7f040006;
        public static final int show_known=0x7f040005;
        public static final int show_me=0x7f040003;
        public static final int show_known_unknown=0x7f040004;
        public static final int sound=0x7f04000b;
        public static final int traditional=0x7f04000c;
        public static final int simplified=0x7f04000d;
        public static final int suggestions=0x7f040012;
    }
    public static final class style {
        public static final int ButtonStyle=0x7f050006;
        public static final int Character3LetterFont=0x7f050000;
        public static final int CharacterFont=0x7f050001;
        public static final int DescriptionWhiteOnBlack=0x7f05000a;
        public static final int DetailsFont=0x7f050005;
        public static final int FullWidthBtnStyle=0x7f050007;
        public static final int HeaderWhiteOnBlack=0x7f050009;
        public static final int characterbackfont=0x7f050002;
        public static final int headerstyle=0x7f050008;
        public static final int meaningfont=0x7f050003;
        public static final int readingfont=0x7f050004;
    }
}
