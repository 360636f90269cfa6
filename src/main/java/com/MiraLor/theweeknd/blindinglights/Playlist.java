package com.MiraLor.theweeknd.blindinglights;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/** A playlist: its metadata and its tracks, one entry of each track list a track. */
public class Playlist implements Serializable {
    private static final long serialVersionUID = 1L;

    public String id;
    public String name;
    public String title;
    public String[] files = new String[0];
    public String[] titles = new String[0];
    public String[] descriptions = new String[0];
    public String[] trackTypes = new String[0];
    public String description, category, author, imageUrl, album, artist, coverArt, albumArt,
            artwork, genre, year, language, creator, annotation, image, directory, fileExtension,
            urlPrefix, options;

    public Playlist(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Saves a playlist to an app file with the time it was saved, and loads it back. */
    public static class PlaylistFile {
        public enum LoadState {
            PENDING, RUNNING, DONE, FAILED, CANCELLED
        }

        /** Set to CANCELLED to stop a load or save in progress. */
        public volatile LoadState state = LoadState.PENDING;
        /** When the file was saved, in milliseconds. */
        public long timestamp;
        private Playlist playlist;

        public PlaylistFile() {
        }

        public PlaylistFile(Playlist playlist) {
            this.playlist = playlist;
        }

        /** Reads filename; a file it can't read leaves it failed. */
        public void load(Context context, String filename) throws IOException {
            state = LoadState.RUNNING;
            try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(filename))) {
                long savedAt = in.readLong();
                Playlist loaded = (Playlist) in.readObject();
                if (state != LoadState.CANCELLED) {
                    timestamp = savedAt;
                    playlist = loaded;
                    state = LoadState.DONE;
                }
            } catch (FileNotFoundException e) {
                state = LoadState.FAILED;
                throw e;
            } catch (IOException | ClassNotFoundException | ClassCastException e) {
                state = LoadState.FAILED;
                throw new IOException("Cannot read playlist " + filename, e);
            }
        }

        /** The playlist loaded, or null. */
        public Playlist toPlaylist(Context context) {
            return playlist;
        }

        public void save(Context context, String filename) throws IOException {
            state = LoadState.RUNNING;
            long now = System.currentTimeMillis();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeLong(now);
                out.writeObject(playlist);
            }
            if (state == LoadState.CANCELLED) {
                throw new InterruptedIOException("Saving " + filename + " was cancelled");
            }
            try (FileOutputStream file = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
                file.write(bytes.toByteArray());
            }
            timestamp = now;
            state = LoadState.DONE;
        }

        public boolean isPending() {
            return state == LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == LoadState.RUNNING;
        }

        public boolean isCancelled() {
            return state == LoadState.CANCELLED;
        }

        public boolean hasFailed() {
            return state == LoadState.FAILED;
        }
    }

    /**
     * Builds a new playlist with the given id and name, the metadata set on it, and its track
     * lists with the added tracks after those it already holds.
     */
    public static class PlaylistExpander {
        public String id;
        public String name;
        public String title;
        public String[] files, titles, descriptions, trackTypes;
        public String description, category, author, imageUrl, album, artist, coverArt, albumArt,
                artwork, genre, year, language, creator, annotation, image, directory,
                fileExtension, urlPrefix, options;
        private String[] newFiles, newTitles, newDescriptions, newTrackTypes;
        private volatile PlaylistFile.LoadState state = PlaylistFile.LoadState.PENDING;

        public PlaylistExpander(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public PlaylistExpander addTracks(String[] files, String[] titles, String[] descriptions,
                                          String[] trackTypes) {
            newFiles = concat(newFiles, files);
            newTitles = concat(newTitles, titles);
            newDescriptions = concat(newDescriptions, descriptions);
            newTrackTypes = concat(newTrackTypes, trackTypes);
            return this;
        }

        /** The new playlist, or null once cancelled. */
        public Playlist build() {
            if (state == PlaylistFile.LoadState.CANCELLED) {
                return null;
            }
            state = PlaylistFile.LoadState.RUNNING;
            Playlist playlist = new Playlist(id, name);
            playlist.title = title;
            playlist.files = concat(files, newFiles);
            playlist.titles = concat(titles, newTitles);
            playlist.descriptions = concat(descriptions, newDescriptions);
            playlist.trackTypes = concat(trackTypes, newTrackTypes);
            playlist.description = description;
            playlist.category = category;
            playlist.author = author;
            playlist.imageUrl = imageUrl;
            playlist.album = album;
            playlist.artist = artist;
            playlist.coverArt = coverArt;
            playlist.albumArt = albumArt;
            playlist.artwork = artwork;
            playlist.genre = genre;
            playlist.year = year;
            playlist.language = language;
            playlist.creator = creator;
            playlist.annotation = annotation;
            playlist.image = image;
            playlist.directory = directory;
            playlist.fileExtension = fileExtension;
            playlist.urlPrefix = urlPrefix;
            playlist.options = options;
            if (state == PlaylistFile.LoadState.CANCELLED) {
                return null;
            }
            state = PlaylistFile.LoadState.DONE;
            return playlist;
        }

        public void cancel() {
            state = PlaylistFile.LoadState.CANCELLED;
        }

        public boolean isPending() {
            return state == PlaylistFile.LoadState.PENDING;
        }

        public boolean isRunning() {
            return state == PlaylistFile.LoadState.RUNNING;
        }

        public boolean isCancelled() {
            return state == PlaylistFile.LoadState.CANCELLED;
        }

        private static String[] concat(String[] first, String[] second) {
            if (first == null) {
                return second != null ? second.clone() : new String[0];
            }
            if (second == null) {
                return first.clone();
            }
            String[] both = new String[first.length + second.length];
            System.arraycopy(first, 0, both, 0, first.length);
            System.arraycopy(second, 0, both, first.length, second.length);
            return both;
        }
    }
}
