/*
 * Reads a message file from a content URI on a background task, parses it as a MIME message, and
 * shows its subject, first sender and first text found. setUri starts the load and keeps the
 * result in shown. show() fills the views only once both the result and the view exist, so it
 * works whichever arrives first. A failed read or parse yields null, which makes the callback
 * finish.
 */
package com.alibaba.cloudmail.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.cloudmail.R;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.io.InputStream;
import java.util.Properties;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.MimeMessage;

/**
 * Shows one message file (RFC 822, e.g. an .eml attachment) read from its URI: subject, sender and
 * text. A file that can't be read closes the screen through the Callback.
 */
public class MessageFileViewFragment extends MessageViewFragmentBase {

    /**
     * Tracks the load task so that onDestroy can cancel it.
     */
    private final EmailAsyncTask.Tracker tracker = new EmailAsyncTask.Tracker();
    /**
     * Holds subject, sender and text, in that order; it stays null until a load succeeds.
     */
    private String[] shown;

    public void setUri(final Uri uri) {
        new EmailAsyncTask<Object, Void, String[]>(tracker) {
            @Override
            protected String[] doInBackground(Object... params) {
                // try-with-resources closes the stream, and any exception while opening or parsing
                // makes the result null.
                try (InputStream in = getActivity().getContentResolver().openInputStream(uri)) {
                    MimeMessage message = new MimeMessage(Session.getInstance(new Properties()), in);
                    // With no From header the sender shows empty; with several, only the first one
                    // shows.
                    String from = message.getFrom() == null || message.getFrom().length == 0 ? ""
                            : message.getFrom()[0].toString();
                    return new String[] {message.getSubject(), from, text(message)};
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onSuccess(String[] result) {
                if (result == null) {
                    if (callback != null) {
                        callback.onFragmentFinish();
                    }
                    return;
                }
                shown = result;
                show();
            }
        }.executeParallel();
    }

    /**
     * Searches depth-first: plain text comes back as is, HTML is stripped to text, and a multipart
     * returns its first part that yields text. Other types give null, so a message with no text
     * part shows an empty body.
     */
    private static String text(Part part) throws Exception {
        if (part.isMimeType("text/plain")) {
            return String.valueOf(part.getContent());
        }
        if (part.isMimeType("text/html")) {
            return Html.fromHtml(String.valueOf(part.getContent())).toString();
        }
        if (part.isMimeType("multipart/*")) {
            Multipart multipart = (Multipart) part.getContent();
            for (int i = 0; i < multipart.getCount(); i++) {
                String text = text(multipart.getBodyPart(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.message_file_view_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        show();
    }

    private void show() {
        View view = getView();
        // Called from both onSuccess and onViewCreated, so it returns early until the other half
        // is ready.
        if (view == null || shown == null) {
            return;
        }
        ((TextView) view.findViewById(R.id.message_file_subject)).setText(shown[0]);
        ((TextView) view.findViewById(R.id.message_file_from)).setText(shown[1]);
        ((TextView) view.findViewById(R.id.message_file_body)).setText(shown[2]);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        tracker.cancelAll();
    }
}
