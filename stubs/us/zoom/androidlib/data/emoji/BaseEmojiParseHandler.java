package us.zoom.androidlib.data.emoji;

// Stand-in for the meeting SDK's vendor UI library emoji package parser (us.zoom.androidlib). The package is a zip that
// is unpacked into getCommonEmojiDir(); its "config.json" lists categories:
// {"categories":[{"name":"people","label":"People","emojis":[{"key":"\u263a","diversity":["..."]}]}]}
// and an optional "emoji.ttf" gives the typeface.
import android.content.Context;
import android.graphics.Typeface;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseEmojiParseHandler {
    protected List<EmojiCategory> mEmojiCategories = new ArrayList<>();
    private final Map<String, CommonEmoji> byKey = new HashMap<>();
    private final Map<Character, MatchEmojiBean> byFirstChar = new HashMap<>();
    private Typeface typeface;

    protected abstract File getCommonEmojiDir();
    public abstract boolean parseEmoji(String zipFilePath);

    /** Unpacks the package zip into getCommonEmojiDir(); false when it is missing or unreadable. */
    public boolean parseEmojiPackage(String zipFilePath) {
        File zip = zipFilePath == null ? null : new File(zipFilePath);
        if (zip == null || !zip.isFile()) return false;
        File dir = getCommonEmojiDir();
        if (!dir.exists() && !dir.mkdirs()) return false;
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            ZipEntry e; byte[] buf = new byte[8192]; int n = 0;
            while ((e = in.getNextEntry()) != null) {
                File out = new File(dir, e.getName());
                if (!out.getCanonicalPath().startsWith(dir.getCanonicalPath())) return false;
                if (e.isDirectory()) { out.mkdirs(); continue; }
                out.getParentFile().mkdirs();
                try (OutputStream os = new FileOutputStream(out)) { int r; while ((r = in.read(buf)) > 0) os.write(buf, 0, r); }
                n++;
            }
            return n > 0 && new File(dir, "config.json").isFile();
        } catch (Exception ex) {
            return false;
        }
    }

    /** Reads config.json (and emoji.ttf) of the unpacked package into the categories and lookup maps. */
    public void parseConfigFile(Context context) {
        mEmojiCategories.clear(); byKey.clear(); byFirstChar.clear();
        File dir = getCommonEmojiDir();
        try {
            String json = new String(Files.readAllBytes(new File(dir, "config.json").toPath()), StandardCharsets.UTF_8);
            JSONArray cats = new JSONObject(json).optJSONArray("categories");
            for (int i = 0; cats != null && i < cats.length(); i++) {
                JSONObject c = cats.getJSONObject(i);
                EmojiCategory cat = new EmojiCategory();
                cat.setName(c.optString("name")); cat.setLabel(c.optString("label", c.optString("name")));
                JSONArray es = c.optJSONArray("emojis");
                for (int j = 0; es != null && j < es.length(); j++) {
                    JSONObject e = es.getJSONObject(j);
                    CommonEmoji emoji = index(new CommonEmoji(e.getString("key")));
                    JSONArray div = e.optJSONArray("diversity");
                    for (int k = 0; div != null && k < div.length(); k++) emoji.getDiversityEmojis().add(index(new CommonEmoji(div.getString(k))));
                    cat.getEmojis().add(emoji);
                }
                mEmojiCategories.add(cat);
            }
            File ttf = new File(dir, "emoji.ttf");
            typeface = ttf.isFile() ? Typeface.createFromFile(ttf) : Typeface.DEFAULT;
        } catch (Exception e) {
            mEmojiCategories.clear(); byKey.clear(); byFirstChar.clear(); typeface = null;
        }
    }

    private CommonEmoji index(CommonEmoji e) {
        byKey.put(e.getKey(), e);
        MatchEmojiBean b = byFirstChar.get(e.getKey().charAt(0));
        if (b == null) byFirstChar.put(e.getKey().charAt(0), b = new MatchEmojiBean());
        b.add(e);
        return e;
    }

    public CommonEmoji getCommonEmojiByKey(String key) { return key == null ? null : byKey.get(key); }
    public Typeface getEmojiTypeFace() { return typeface; }
    public Map<Character, MatchEmojiBean> getMatchedEmojiOneUnicodes() { return byFirstChar; }
    public boolean isEmojiInstalled() { return !mEmojiCategories.isEmpty(); }
}
