/*
 * Converts note html to editor text and back. fromHtml first maps each image source to a local
 * path, from the html's android-uri attributes and then from the note's files. It parses the html
 * with grey square placeholders, then swaps each placeholder whose path yields a bitmap (cached by
 * NoteImageUtils, or decoded from a local file) for a NoteImageSpan. toHtml renders the text with
 * Html.toHtml and adds android-uri beside each NoteImageSpan's src, so the next fromHtml finds the
 * file again.
 */
package com.alibaba.alimei.noteinterface.impl.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.alibaba.alimei.big.model.FileModel;
import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.noteinterface.impl.view.NoteImageSpan;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import utils.ImageUtils;

/**
 * Note html to editor text and back. An image of the html is {@code <img src="cid:..."
 * android-uri="local path">}: in the editor it is a NoteImageSpan when its file is on the device
 * (else it keeps its place as a plain image of the same source), and the editor's text gives the
 * same tag back.
 */
public final class NoteHtmlUtils {

    private NoteHtmlUtils() {
    }

    public static Spanned fromHtml(String html, Context context, NoteModel note, int width) {
        Map<String, String> localFiles = new HashMap<String, String>();
        for (Element img : Jsoup.parse(html).getElementsByTag("img")) {
            String src = img.attr("src");
            String path = img.attr("android-uri");
            if (!TextUtils.isEmpty(src) && !TextUtils.isEmpty(path)) {
                localFiles.put(src, path);
            }
        }
        // Paths already given in the html take precedence; the note's files only fill in sources
        // that are still missing.
        if (note != null && note.fileModels != null) {
            for (FileModel file : note.fileModels) {
                // A file with content id abc matches an image whose src is "cid:abc".
                String src = "cid:" + file.contentId;
                if (!TextUtils.isEmpty(file.contentId) && !TextUtils.isEmpty(file.localUrl)
                        && !localFiles.containsKey(src)) {
                    localFiles.put(src, file.localUrl);
                }
            }
        }
        // Each placeholder side is a quarter of the width, at least 1 pixel: width 800 gives 200,
        // and width 0 gives 1.
        final int placeholderSize = Math.max(width / 4, 1);
        Spanned parsed = Html.fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable placeholder = new ColorDrawable(Color.LTGRAY);
                placeholder.setBounds(0, 0, placeholderSize, placeholderSize);
                return placeholder;
            }
        }, null);
        SpannableStringBuilder text = new SpannableStringBuilder(parsed);
        for (ImageSpan span : text.getSpans(0, text.length(), ImageSpan.class)) {
            String path = localFiles.get(span.getSource());
            // An image with no known path keeps its grey placeholder.
            if (TextUtils.isEmpty(path)) {
                continue;
            }
            Uri uri = path.contains("://") ? Uri.parse(path) : Uri.fromFile(new File(path));
            Bitmap bitmap = NoteImageUtils.getCachedImage(uri);
            // Only a local file is decoded here, scaled to the width; any other uri shows only if
            // its bitmap was already cached.
            if (bitmap == null && NoteImageUtils.isLocalUri(uri)) {
                bitmap = ImageUtils.decodeScaled(context, uri.getPath(), width);
            }
            if (bitmap == null) {
                continue;
            }
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            // The new span takes the old span's exact range and keeps its source as the cid, so
            // toHtml writes the same src back.
            text.removeSpan(span);
            text.setSpan(new NoteImageSpan(context, bitmap, uri, span.getSource()), start, end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }

    public static String toHtml(Spanned body) {
        String html = Html.toHtml(body);
        for (NoteImageSpan span : body.getSpans(0, body.length(), NoteImageSpan.class)) {
            Uri uri = span.getUri();
            if (uri == null || TextUtils.isEmpty(span.getCid())) {
                continue;
            }
            // A file uri is written as a plain path; any other uri is written as its full string.
            String path = ContentResolver.SCHEME_FILE.equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            String src = "src=\"" + span.getCid() + "\"";
            // Inserts the attribute directly after the matching src text of the rendered html.
            html = html.replace(src, src + " android-uri=\"" + path + "\"");
        }
        return html;
    }
}
