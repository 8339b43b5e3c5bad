/*
 * Stand-in for the word-pack server, which can't be had here. It serves the pack folders under
 * stubs/packserver/packs (one folder a pack, holding words.csv and its clips):
 *   GET /lists                      XML, one word-list element a pack, read from its words.csv
 *   GET /download_pack?list_uuid=ID the pack's folder as a zip, entries under ID/; 404 if unknown
 * Run: java stubs/packserver/packserver/PackServer.java PORT [PACKS_FOLDER]
 */
package packserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PackServer {
  private static final Pattern MARKER = Pattern.compile("\\[(category name|list id|version num|description text)=\"([^\"]*)\"");

  public static void main(String[] args) throws IOException {
    File packs = new File(args.length > 1 ? args[1] : "stubs/packserver/packs");
    HttpServer server = start(Integer.parseInt(args[0]), packs);
    System.out.println("Pack server on http://127.0.0.1:" + server.getAddress().getPort() + "/ serving " + packs);
  }

  /** Starts serving the pack folders under packs on the port (0 takes a free one). */
  public static HttpServer start(int port, File packs) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/lists", exchange -> answer(exchange, 200, "text/xml", lists(packs)));
    server.createContext("/download_pack", exchange -> {
      String query = exchange.getRequestURI().getQuery();
      String id = query != null && query.startsWith("list_uuid=") ? query.substring(10) : "";
      File pack = readPacks(packs).containsKey(id) ? new File(packs, id) : null;
      if (pack == null) answer(exchange, 404, "text/plain", "no pack " + id);
      else answer(exchange, 200, "application/zip", zip(pack, id));
    });
    server.start();
    return server;
  }

  /** Each pack's markers from its words.csv, by list id; a pack's folder is named by its id. */
  private static Map<String, Map<String, String>> readPacks(File packs) throws IOException {
    Map<String, Map<String, String>> found = new LinkedHashMap<>();
    File[] folders = packs.listFiles(File::isDirectory);
    if (folders == null) return found;
    Arrays.sort(folders);
    for (File folder : folders) {
      Map<String, String> markers = new LinkedHashMap<>();
      List<String> lines = Files.readAllLines(new File(folder, "words.csv").toPath(), StandardCharsets.UTF_8);
      for (String line : lines) {
        Matcher matcher = MARKER.matcher(line);
        if (matcher.find()) markers.put(matcher.group(1), matcher.group(2));
      }
      if (folder.getName().equals(markers.get("list id"))) found.put(folder.getName(), markers);
    }
    return found;
  }

  private static byte[] lists(File packs) throws IOException {
    StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<word-lists>\n");
    for (Map<String, String> pack : readPacks(packs).values()) {
      xml.append("  <word-list>\n");
      element(xml, "list-uuid", pack.get("list id"));
      // The pack name repeats the category name, because words.csv carries no separate name for
      // the pack.
      element(xml, "chinese-pack-name", pack.get("category name"));
      element(xml, "category-name", pack.get("category name"));
      element(xml, "version-number", pack.get("version num"));
      element(xml, "description", pack.get("description text"));
      xml.append("  </word-list>\n");
    }
    return xml.append("</word-lists>\n").toString().getBytes(StandardCharsets.UTF_8);
  }

  private static void element(StringBuilder xml, String name, String value) {
    String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    xml.append("    <").append(name).append('>').append(text).append("</").append(name).append(">\n");
  }

  private static byte[] zip(File pack, String id) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
      for (File file : pack.listFiles(File::isFile)) {
        zip.putNextEntry(new ZipEntry(id + "/" + file.getName()));
        zip.write(Files.readAllBytes(file.toPath()));
        zip.closeEntry();
      }
    }
    return bytes.toByteArray();
  }

  private static void answer(HttpExchange exchange, int status, String type, String text) throws IOException {
    answer(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
  }

  private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }
}
