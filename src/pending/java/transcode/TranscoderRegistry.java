/*
 * Keeps an ordered list of transcoders keyed by input and output class and looks them up by
 * assignability. A request whose input type already is the output type gets the identity
 * transcoder; otherwise the first registered entry that matches wins, so registration order
 * decides between overlapping entries. Every method synchronizes on the registry, guarding the
 * shared list.
 */
package transcode;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A class for registering {@link Transcoder}s with Glide that can convert between arbitrary resource
 * types.
 */
public class TranscoderRegistry {
    private final List<Entry<?, ?>> entries = new ArrayList<>();

    @NonNull
    public synchronized <Z, R> Transcoder<Z, R> get(
            @NonNull Class<Z> dataClass, @NonNull Class<R> transcodeClass) {
        // A Bitmap requested as Object is already assignable, so the resource passes through
        // UnitTranscoder unchanged.
        if (transcodeClass.isAssignableFrom(dataClass)) {
            return (Transcoder<Z, R>) UnitTranscoder.get();
        }
        for (Entry<?, ?> entry : entries) {
            if (entry.matches(dataClass, transcodeClass)) {
                @SuppressWarnings("unchecked")
                Transcoder<Z, R> result = (Transcoder<Z, R>) entry.transcoder;
                return result;
            }
        }
        throw new IllegalArgumentException(
                "No transcoder registered to transcode from " + dataClass + " to " + transcodeClass);
    }

    @NonNull
    public synchronized <Z, R> List<Class<R>> getTranscodeClasses(
            @NonNull Class<Z> dataClass, @NonNull Class<R> transcodeClass) {
        List<Class<R>> transcodeClasses = new ArrayList<>();
        if (transcodeClass.isAssignableFrom(dataClass)) {
            transcodeClasses.add(transcodeClass);
            return transcodeClasses;
        }

        // Collects each distinct output class of the matching entries in registration order; when
        // nothing matches the list comes back empty rather than throwing as get does.
        for (Entry<?, ?> entry : entries) {
            if (entry.matches(dataClass, transcodeClass) && !transcodeClasses.contains(
                    entry.transcodeClass)) {
                @SuppressWarnings("unchecked") Class<R> transcodeTranscodeClass =
                        (Class<R>) entry.transcodeClass;
                transcodeClasses.add(transcodeTranscodeClass);
            }
        }

        return transcodeClasses;
    }

    public synchronized <Z, R> void register(
            @NonNull Class<Z> dataClass, @NonNull Class<R> transcodeClass,
            @NonNull Transcoder<Z, R> transcoder) {
        entries.add(new Entry<>(dataClass, transcodeClass, transcoder));
    }

    private static final class Entry<Z, R> {
        final Class<Z> dataClass;
        final Class<R> transcodeClass;
        final Transcoder<Z, R> transcoder;

        Entry(
                @NonNull Class<Z> dataClass, @NonNull Class<R> transcodeClass,
                @NonNull Transcoder<Z, R> transcoder) {
            this.dataClass = dataClass;
            this.transcodeClass = transcodeClass;
            this.transcoder = transcoder;
        }

        /**
         * The registered input must be a supertype of the requested input and the registered
         * output a subtype of the requested output: an entry for Drawable to byte[] serves
         * BitmapDrawable to byte[], and one for Bitmap to BitmapDrawable serves Bitmap to
         * Drawable.
         */
        public boolean matches(
                @NonNull Class<?> dataClass, @NonNull Class<?> transcodeClass) {
            return this.dataClass.isAssignableFrom(dataClass) && transcodeClass.isAssignableFrom(
                    this.transcodeClass);
        }
    }
}
