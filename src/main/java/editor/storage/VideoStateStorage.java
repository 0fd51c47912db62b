/*
 * Reads the saved editing state of an editor item from its JSON state file and merges it into that
 * item, changing its playables in place. Top-level music, filter and level settings are copied
 * first. The playable list is then reconciled with the saved videos array: unlisted playables are
 * removed, missing ones are created, and each gets its trim, slow motion, rotation, volume,
 * location and exit transition. Finally the list is sorted into the file's order. File lookup,
 * video search and ordering come from the app.player.ui class of the same name.
 */
package editor.storage;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.cytevo.android.sauce.database.DatabaseEditorItem;
import com.cytevo.android.sauce.database.DatabaseEditorPlayable;

import app.ffmpeg.ThumbnailCache;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;

import app.core2.ExitTransition;
import app.core2.JsonUtils;

import logging.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;


public class VideoStateStorage {
    static private final String TAG_VIDEO_STATE = "DatabaseVideoStateStorage";

    /**
     * Returns false only when the state file is absent or cannot be read as JSON. Otherwise it
     * returns true, even when a JSONException stops the merge part way, and changes made before
     * the exception stay on desc. desc is itself a list of playables, which is why it is iterated,
     * added to and sorted directly.
     */
    public static boolean retrieveVideoState(Context context, DatabaseEditorItem desc) {
        Logger2.info(TAG_VIDEO_STATE, "retrieveVideoState");
        File stateFile = app.player.ui.VideoStateStorage.getStateFile(context, desc.getIdentifier());
        if (!stateFile.exists()) {
            Logger2.info(TAG_VIDEO_STATE, "retrieveVideoState !file");
            return false;
        }
        JSONObject stateJSON = JsonUtils.readJsonFile(stateFile);
        if (stateJSON == null) {
            Logger2.info(TAG_VIDEO_STATE, "retrieveVideoState !json");
            return false;
        }
        try
        {
            // An empty music string leaves the current music unchanged. A non-empty one also needs
            // musicGenre, or getString throws and the rest of the merge is skipped.
            if (stateJSON.has("music") && !TextUtils.isEmpty( stateJSON.getString("music") ))
                desc.setMusic(
                        stateJSON.getString("music"),
                        stateJSON.getString("musicGenre") );
            if (stateJSON.has("color_effect"))
                desc.setFilter(stateJSON.getInt("color_effect"));
            // Both levels are required together; if either is absent, neither is applied.
            if (stateJSON.has("musicLevel") && stateJSON.has("videoLevel"))
            {
                desc.setMusicLevel(stateJSON.getInt("musicLevel"));
                desc.setVideoLevel(stateJSON.getInt("videoLevel"));
            }

            // Without a videos array this throws after the settings above were applied, and the
            // playables stay untouched.
            JSONArray videosJSON = stateJSON.getJSONArray("videos");
            
            // Remove playables that are no longer mentioned in the saved state
            Iterator<DatabaseEditorPlayable> playableIter = desc.iterator();
            while (playableIter.hasNext())
            {
                DatabaseEditorPlayable playable = playableIter.next();
                if (app.player.ui.VideoStateStorage.findVideo(videosJSON, playable.getId()) == null)
                {
                    Logger2.info(TAG_VIDEO_STATE, "retrieveVideoState !video");
                    // Removal goes through the iterator so the list can shrink during the loop.
                    playableIter.remove();
                }
            }

            // Add playables that are not mentioned in the current desc (note that their order in
            // the desc may be wrong, but we'll fix that at the end)
            for (int videoIdx = 0; videoIdx < videosJSON.length(); ++videoIdx)
            {
                JSONObject videoJSON = videosJSON.getJSONObject(videoIdx);
                String videoId = videoJSON.getString("id");
                if (app.player.ui.VideoStateStorage.findPlayable(desc, videoId) != null)
                    continue;

                String videoUrl = videoJSON.getString( "url" );
                File thumbnail = ThumbnailCache.getVideoThumbnail( context, videoId, new File( videoUrl ), 0 );
                // A video whose thumbnail cannot be produced gets no playable in this call.
                if (thumbnail == null)
                    continue;

                // Prefer full_end, falling back to end when it is missing
                int full_end =
                        videoJSON.has("full_end") ? videoJSON.getInt("full_end")
                                                  : videoJSON.getInt("end");
                // Example: a video saved with end 4000 and neither full_end nor duration gets
                // full_end 4000 and duration 4000. The new playable spans 0 to 4000 until the loop
                // below applies the saved start and end.
                int duration =
                        videoJSON.has("duration") ? videoJSON.getInt("duration") : full_end;
                int inherentRotation =
                        videoJSON.has("inherentRotation") ? videoJSON.getInt("inherentRotation") : 0;
                String imagePath =
                        videoJSON.has("imagePath") ? videoJSON.getString("imagePath") : null;
                DatabaseEditorPlayable newPlayable =
                        new DatabaseEditorPlayable(
                                videoUrl,
                                0,
                                full_end,
                                Uri.parse("file://" + thumbnail.getAbsolutePath()),
                                videoId,
                                duration,
                                inherentRotation,
                                imagePath);
                desc.add(0,newPlayable);
            }

            // Update everything else
            for (DatabaseEditorPlayable playable : desc)
            {
                // Covers existing and newly added playables alike, so new ones also get their
                // saved adjusted start and end.
                JSONObject video = app.player.ui.VideoStateStorage.findVideo(videosJSON, playable.getId());
                if (video == null)
                    continue;
                Logger2.info(TAG_VIDEO_STATE, "retrieveVideoState: video: " + video);
                
                // start and end are required for every video. If one is absent the loop stops, and
                // later playables are left unchanged and unsorted.
                playable.setAdjustedStartMs( video.getInt("start") );
                playable.setAdjustedEndMs( video.getInt("end") );
                if (video.has("slowmo"))
                {
                    JSONObject slowmo = video.getJSONObject("slowmo");
                    playable.setSlowmoStartMs( slowmo.getInt("start") );
                    playable.setSlowmoEndMs( slowmo.getInt("end") );
                    // Without a saved rate, slow motion plays at half speed.
                    if (slowmo.has("rate"))
                        playable.setSlowmoRate( (float) slowmo.getDouble("rate") );
                    else
                        playable.setSlowmoRate( 0.50f );
                }
                if (video.has("rotation"))
                    playable.setRotation( (float) video.getDouble("rotation") );
                // Both fractions must be present together, as must latitude and longitude below.
                if (video.has("musicVolumeFraction") && video.has("videoVolumeFraction"))
                {
                    playable.setMusicVolumeFraction( (float) video.getDouble("musicVolumeFraction") );
                    playable.setVideoVolumeFraction( (float) video.getDouble("videoVolumeFraction") );
                }
                if (video.has("latitude") && video.has("longitude"))
                {
                    playable.setLocation( video.getDouble("latitude"), video.getDouble("longitude") );
                }
                if (video.has("exitTransition"))
                {
                    playable.setExitTransition(
                            ExitTransition.fromJSON(
                                    video.getJSONObject("exitTransition") ));
                }
                Logger2.info(TAG_VIDEO_STATE,
                        "retrieveVideoState: playable: " + playable.getStartMs() + ", " + playable.getAdjustedStartMs() + ", " + playable.getEndMs() + ", " + playable.getAdjustedEndMs());
            }

            // Sort the playables
            Collections.sort(desc, new app.player.ui.VideoStateStorage.VideoOrderComparator(videosJSON));
        }
        catch (JSONException je)
        {
            // The exception is logged and swallowed, and true is still returned below.
            Logger2.error(TAG_VIDEO_STATE, "retrieveVideoState: JSONException", je);
        }

        return true;
    }

}
