/*
 * Converts stored editor records into the spec objects used for movie editing. toEditorItemData
 * walks each stored playable in iteration order and maps it with toPlayableData. It then wraps the
 * list with the item's identifier, title, filter and audio levels. findPlayable looks up a single
 * playable by id in the same stored item.
 */
package com.cytevo.android.sauce.video_upload_service;

import app.core2.ExitTransition;
import app.movie.edit.MovieEditSpec;
import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.database.DatabaseEditorPlayable;
import highlight.editor.HighlightSpec;

import java.util.ArrayList;

public class EditorItemMapper {

    /**
     * Keeps INSTANT and turns every other transition value into FADE.
     */
    private static ExitTransition toTransitionType(ExitTransition transition) {
        switch (transition) {
            case INSTANT:
                return ExitTransition.INSTANT;
            default:
                return ExitTransition.FADE;
        }
    }

    static MovieEditSpec toEditorItemData(DatabaseEditorItem editorItem) {
        var playableDataList = new ArrayList<HighlightSpec>();
        for (var playable : editorItem) {
            playableDataList.add(toPlayableData(playable));
        }

        return new MovieEditSpec(
            editorItem.getIdentifier(),
            editorItem.getTitle(),
            playableDataList,
            editorItem.getFilter(),
            editorItem.getMusicLevel(),
            editorItem.getVideoLevel()
        );
    }

    /**
     * Linear scan that returns the first playable whose id equals the given id, or null when none
     * matches.
     */
    static DatabaseEditorPlayable findPlayable(DatabaseEditorItem editorItem, String id) {
        for (var playable : editorItem) {
            if (playable.getId().equals(id)) {
                return playable;
            }
        }
        return null;
    }

    /**
     * Copies each stored field straight across in constructor order; only the exit transition
     * passes through toTransitionType.
     */
    static HighlightSpec toPlayableData(DatabaseEditorPlayable playable) {
        var exitTransition = toTransitionType(playable.getExitTransition());
        return new HighlightSpec(
            playable.getId(),
            playable.getVideoPath(),
            playable.getStartMs(),
            playable.getEndMs(),
            playable.getAdjustedStartMs(),
            playable.getAdjustedEndMs(),
            playable.getRotation(),
            playable.getSlowmoStartMs(),
            playable.getSlowmoEndMs(),
            playable.getSlowmoRate(),
            playable.getVideoVolumeFraction(),
            playable.getMusicVolumeFraction(),
            playable.getTimestamp(),
            playable.getFullDurationMs(),
            playable.getImagePath(),
            playable.getUncompressedPath(),
            exitTransition
        );
    }
}
