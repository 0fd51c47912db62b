package com.cytevo.android.sauce.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.cytevo.android.editor.EditorActivity;
import com.cytevo.android.sauce.MainTabsFixture;
import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.database.DatabaseEditorPlayable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.UUID;

import editor.launch.EditorLauncher;

/** A draft made of short local clips (made with ffmpeg at run time) and the editor opened on it as the app opens it. */
public abstract class EditorFixture extends MainTabsFixture {
    protected static File clip(File dir, String name) throws Exception {
        File out = new File(dir, name);
        Process p = new ProcessBuilder("ffmpeg", "-y", "-loglevel", "error",
                "-f", "lavfi", "-i", "testsrc=duration=2:size=320x240:rate=25",
                "-f", "lavfi", "-i", "sine=duration=2", "-shortest", out.getPath())
                .redirectErrorStream(true).start();
        assertEquals(0, p.waitFor());
        return out;
    }

    protected DatabaseEditorItem draft(int clips) throws Exception {
        File dir = Files.createTempDirectory("editor").toFile();
        ArrayList<DatabaseEditorPlayable> list = new ArrayList<>();
        for (int i = 0; i < clips; i++) {
            File f = clip(dir, "clip" + i + ".mp4");
            list.add(new DatabaseEditorPlayable(f.getPath(), 0, 2000, null, "clip" + i, 2000, 0, null));
        }
        return new DatabaseEditorItem("new_" + UUID.randomUUID(), list, System.currentTimeMillis(),
                user, "", -999.0, -999.0, "c1", false, false);
    }

    /** The same draft as first made (same identifier and clips), as the app reads it again from its store. */
    protected DatabaseEditorItem draftLike(DatabaseEditorItem item) {
        ArrayList<DatabaseEditorPlayable> list = new ArrayList<>();
        for (DatabaseEditorPlayable p : item) {
            list.add(new DatabaseEditorPlayable(p.getVideoPath(), 0, 2000, null, p.getId(), 2000, 0, null));
        }
        return new DatabaseEditorItem(item.getIdentifier(), list, System.currentTimeMillis(),
                user, "", -999.0, -999.0, "c1", false, false);
    }

    /** The intent EditorLauncher builds for the draft, started from a fragment as the app does. */
    protected Intent editorIntent(DatabaseEditorItem item) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Fragment f = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(f, "host").commitNow();
        EditorLauncher.playLocalPlaylist(host, f, item);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(EditorActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    protected ActivityController<EditorActivity> openEditor(DatabaseEditorItem item) {
        ActivityController<EditorActivity> c = Robolectric.buildActivity(EditorActivity.class, editorIntent(item)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }
}
