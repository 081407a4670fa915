/*
 * Packs a fitness plan's workouts into one Wearable Data API item and puts it for the connected
 * wearable. sendWorkout starts a background thread. That thread first checks for connected nodes
 * with a blocking call, then builds the request through prepareWorkoutData. prepareWorkoutData
 * drops warm-up and cool-down entries and builds one DataMap per remaining workout. Each DataMap
 * holds ids, name, group, a sets/reps or duration description and image names read from the
 * exercise steps in the database. All members are static and the class keeps no mutable state
 * between calls. The caller's listener receives either the Data API result or null.
 */
package com.eh.jm.wear;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.eh.android.utils.logger.Logger;
import com.eh.jm.database.DBAdapter;
import com.eh.shared.appmanager.exercises.BaseExerciseStep;
import com.eh.shared.appmanager.exercises.ExerciseDBRepository;
import com.eh.shared.appmanager.fitnessplan.Workout;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.eh.jm.wear.DataLayerConstants.DATA_EVENT_TIMESTAMP;
import static com.eh.jm.wear.DataLayerConstants.EXERCISES_LIST_KEY;
import static com.eh.jm.wear.DataLayerConstants.EXERCISE_GROUP_KEY;
import static com.eh.jm.wear.DataLayerConstants.EXERCISE_IMAGES_COUNT_KEY;
import static com.eh.jm.wear.DataLayerConstants.EXERCISE_IMAGES_KEY;
import static com.eh.jm.wear.DataLayerConstants.EXERCISE_M_ID_KEY;
import static com.eh.jm.wear.DataLayerConstants.EXERCISE_NAME_KEY;
import static com.eh.jm.wear.DataLayerConstants.EXERCISE_STEPS_DESCRIPTION_KEY;
import static com.eh.jm.wear.DataLayerConstants.EXERCISE_S_ID_KEY;
import static com.eh.jm.wear.DataLayerConstants.SHOW_NOTIFICATION_KEY;
import static com.eh.jm.wear.DataLayerConstants.WORKOUT_DAY_KEY;

/**
 * Class is used to send/receive data from Wearable devices
 */
public class WearableDeviceBridge {
    private static final Logger LOG = Logger.getLogger(WearableDeviceBridge.class);

    /**
     * Path of the single data item that every sendWorkout call writes, so a new put replaces the
     * earlier item at this path.
     */
    private static final String START_WORKOUT_DATA_PATH = "/workout_data";

    /**
     * Matched with TextUtils.equals, so only an exact, case-sensitive group name is skipped.
     */
    private static final CharSequence WORKOUT_GROUP_WARM_UP = "Warm Up/Prep";
    private static final CharSequence WORKOUT_GROUP_COOL_DOWN = "Cool Down";

    /**
     * Method is used to send workout data to Wear
     *
     * @param context community context
     * @param apiClient google api client
     * @param workouts workouts to send to Wear device
     */
    public static void sendWorkout(final Context context,
                                   final GoogleApiClient apiClient,
                                   final ResultCallback<DataApi.DataItemResult> resultListener,
                                   final List<Workout> workouts,
                                   final int fitnessPlanDay,
                                   final boolean notification) {
        LOG.d("sendWorkout(): GoogleApiClient - " + apiClient);

        // A new thread is needed because the node check calls await(), which blocks. Each call
        // gets its own thread, so two calls in a row may finish in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    long startTime = System.currentTimeMillis();
                    LOG.d("sendWorkout(): start preparing workout data");
                    if (hasConnectedWearableDevices(apiClient)) {
                        LOG.d("sendWorkout(): app has connected wearable device, prepare workout data");
                        PutDataRequest putDataReq = prepareWorkoutData(context, workouts, notification, fitnessPlanDay);
                        // putDataItem is asynchronous, so resultListener is called later on
                        // delivery and not within this run.
                        Wearable.DataApi.putDataItem(apiClient, putDataReq).setResultCallback(resultListener);

                        // The measured time covers only the node check and building the request,
                        // not the delivery of the data item.
                        long prepareTimeSpent = System.currentTimeMillis() - startTime;
                        LOG.d("sendWorkout(): finish preparing workout data: prepare in %d msecs", prepareTimeSpent);
                    } else {
                        LOG.w("sendWorkout(): cannot find connected wearable devices");

                        // With no connected node the listener gets null instead of a
                        // DataItemResult, so callers must treat null as "not sent".
                        if (resultListener != null) {
                            resultListener.onResult(null);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including database reads while building the assets, reaches the
                    // listener the same way as the no-device case, as a null result.
                    LOG.e(e, "sendWorkout(): while prepare workout data:");

                    if (resultListener != null) {
                        resultListener.onResult(null);
                    }
                }
            }
        }).start();
    }

    /**
     * Method is used to check whether host device has currently connected devices
     *
     * @param apiClient google api client used to access
     * @return true - if has, otherwise false
     */
    private static boolean hasConnectedWearableDevices(GoogleApiClient apiClient) {
        LOG.d("hasConnectedWearableDevices()");
        // Blocks the calling thread until the node query completes; no timeout is given.
        NodeApi.GetConnectedNodesResult nodesResult = Wearable.NodeApi.getConnectedNodes(apiClient).await();
        LOG.d("hasConnectedWearableDevices(): nodesResult - " + nodesResult);
        boolean hasDevices;
        // A result counts as "connected" only if it is non-null, has a successful non-null status
        // and a non-empty node list. A failed query is therefore reported the same as having no
        // devices.
        if (nodesResult != null && nodesResult.getStatus() != null
                && nodesResult.getStatus().isSuccess()
                && nodesResult.getNodes() != null && !nodesResult.getNodes().isEmpty()) {
            LOG.d("hasConnectedWearableDevices(): found one or more connected wearable devices");
            hasDevices = true;

        } else {
            LOG.w("hasConnectedWearableDevices(): host device does not has connected devices");
            hasDevices = false;
        }

        return hasDevices;
    }

    /**
     * Method is used to check whether current system supports WEAR functionality
     *
     * @param context caller context
     * @return true - supported, otherwise false
     */
    public static boolean isSupported(Context context) {
        LOG.d("isSupported(): context - " + context);

        boolean supported = false;
        // The check depends only on the API level (14 and up); the context is used just for
        // logging.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            LOG.d("isSupported(): notifications are supported");
            supported = true;
        } else {
            LOG.d("isSupported(): notifications are NOT supported");
        }

        return supported;
    }

    /**
     * Method is used to prepare workouts data that can be send to Wear device
     *
     * @param context to retrieve workout images
     * @param workouts workouts to send to wearable device
     * @param showNotification flag, if <code>TRUE</code> notification should be shown on wear device
     * @param fitnessPlanDay number of fitness plan day
     * @return prepared request, or null if there are no workouts
     */
    private static PutDataRequest prepareWorkoutData(final Context context,
                                                     final List<Workout> workouts,
                                                     final boolean showNotification,
                                                     final int fitnessPlanDay) {
        LOG.d("prepareWorkoutData(): workouts - " + workouts);

        PutDataRequest request;

        if (workouts != null && !workouts.isEmpty()) {

            // Capacity is sized to every workout even though warm-up and cool-down entries are
            // skipped below.
            ArrayList<DataMap> workoutDataList = new ArrayList<>(workouts.size());

            for (Workout workout : workouts) {
                // Example: groups "Warm Up/Prep", "Legs", "Cool Down" yield a list with only the
                // "Legs" workout. Kept entries stay in their input order.
                if (!TextUtils.equals(workout.getGroupName(), WORKOUT_GROUP_WARM_UP)
                        && !TextUtils.equals(workout.getGroupName(), WORKOUT_GROUP_COOL_DOWN)) {
                    DataMap workoutDataMap = new DataMap();
                    workoutDataMap.putInt(EXERCISE_S_ID_KEY, workout.getSExerciseId());
                    workoutDataMap.putInt(EXERCISE_M_ID_KEY, workout.getMExerciseId());
                    workoutDataMap.putString(EXERCISE_NAME_KEY, workout.getExerciseName());
                    workoutDataMap.putString(EXERCISE_GROUP_KEY, workout.getGroupName());

                    String exerciseSteps = prepareExerciseDescription(workout);
                    workoutDataMap.putString(EXERCISE_STEPS_DESCRIPTION_KEY, exerciseSteps);

                    // Adds the image keys to workoutDataMap in place, or leaves them out when the
                    // exercise has no step images.
                    attachWorkoutAssets(context, workout, workoutDataMap);

                    workoutDataList.add(workoutDataMap);
                } else {
                    LOG.w("prepareWorkoutData(): workout group %s, skip this workout",
                            workout.getGroupName());
                }
            }

            // Top-level map of the item: the exercise list, the notification flag, the plan day
            // and a timestamp.
            PutDataMapRequest putDataMapRequest = PutDataMapRequest.create(START_WORKOUT_DATA_PATH);
            putDataMapRequest.getDataMap().putDataMapArrayList(EXERCISES_LIST_KEY, workoutDataList);
            putDataMapRequest.getDataMap().putBoolean(SHOW_NOTIFICATION_KEY, showNotification);
            putDataMapRequest.getDataMap().putInt(WORKOUT_DAY_KEY, fitnessPlanDay);

            // The Data API does not report an unchanged item as changed, so this changing value
            // makes each put visible as a new event.
            putDataMapRequest.getDataMap().putLong(DATA_EVENT_TIMESTAMP, System.currentTimeMillis());

            request = putDataMapRequest.asPutDataRequest();
        } else {
            LOG.w("prepareWorkoutData(): workouts is NULL or EMPTY");

            request = null;
        }

        return request;
    }

    /**
     * Method is used to attach workout assets to data map
     * @param workout to provide workout information
     * @param workoutDataMap that will contain information for workout verbose information and images
     */
    private static void attachWorkoutAssets(final Context context,
                                            final Workout workout,
                                            final DataMap workoutDataMap) {
        AssetInfo assetInfo = getWorkoutAssetsInfo(workout, context);
        LOG.d("attachWorkoutAssets(): workout - %s, assetsInfo - %s", workout.getExerciseName(), assetInfo);

        // getWorkoutAssetsInfo as shown always returns an object, so the branch is decided by
        // whether any step had a media path. When none did, neither the count nor the image list
        // key is written.
        if (assetInfo != null && !assetInfo.images.isEmpty()) {
            int imagesCount = assetInfo.images.size();
            workoutDataMap.putInt(EXERCISE_IMAGES_COUNT_KEY, imagesCount);
            // Only the step media path strings are sent, not image bytes; the count equals the
            // list size.
            workoutDataMap.putStringArrayList(EXERCISE_IMAGES_KEY, assetInfo.images);

            LOG.d("attachWorkoutAssets(): DONE!!!!");
        } else {
            LOG.e("attachWorkoutAssets(): incorrect assetInfo object[%s]," +
                            " for exercise - %s, skip assets attach process",
                    assetInfo, workout.getExerciseName());
        }
    }

    /**
     * Method is used to gather info about workout assets and provide it to
     * ready-to-use structure
     *
     * @param workout to retrieve required workout information
     * @return info about workout assets
     */
    private static AssetInfo getWorkoutAssetsInfo(final Workout workout,
                                                  final Context context) {
        LOG.d("getWorkoutAssetsInfo(): workouts - " + workout.getExerciseName());

        // Runs a database query per kept workout, on the background thread started by sendWorkout.
        DBAdapter dbAdapter = DBAdapter.getDBAdapter(context);
        ExerciseDBRepository exerciseDBRepository = new ExerciseDBRepository(dbAdapter);
        // Steps are looked up by the workout's getSExerciseId value, the same value sent under
        // EXERCISE_S_ID_KEY.
        ArrayList<BaseExerciseStep> steps = exerciseDBRepository.getExerciseSteps(workout.getSExerciseId());


        AssetInfo assetInfo = new AssetInfo();

        // Keeps step order and skips steps whose media path is null or empty. Three steps with one
        // blank path give two names.
        for (BaseExerciseStep step : steps) {
            final String stepImageName = step.getStepMediaPath();

            if (!TextUtils.isEmpty(stepImageName)) {
                assetInfo.images.add(stepImageName);
            }
        }

        return assetInfo;
    }

    /**
     * Method is used to prepare description for workout exercise:
     * sets and reps (e.g. "2 sets of 20"), or the duration when there are no sets
     *
     * @param workout workout to create exercise description for
     * @return prepared description
     */
    private static String prepareExerciseDescription(Workout workout) {
        String exerciseDescription;

        // && binds tighter than ||, so this is (0 reps and 0 sets) or (1 rep and 1 set). Only
        // those two pairs fall back to the duration text.
        if (workout.getReps() == 0 && workout.getSets() == 0
                || workout.getReps() == 1 && workout.getSets() == 1 ) {
            // With no duration either, an empty string is still stored under the description key.
            if (workout.getDurationMin() == 0 && workout.getDurationSec() == 0) {
                exerciseDescription = "";
            } else {
                StringBuilder durationDescrBuilder = new StringBuilder();

                // Example: 2 min 30 sec gives "2 minutes 30 seconds". Units are always plural, so
                // 1 min gives "1 minutes".
                if (workout.getDurationMin() > 0) {
                    durationDescrBuilder.append(workout.getDurationMin())
                            .append(" minutes");
                }

                if (workout.getDurationSec() > 0) {
                    // The space is added only after a minutes part, so 0 min 45 sec gives "45
                    // seconds".
                    if (durationDescrBuilder.length() != 0) {
                        durationDescrBuilder.append(" ");
                    }

                    durationDescrBuilder.append(workout.getDurationSec())
                            .append(" seconds");
                }

                exerciseDescription = durationDescrBuilder.toString();
            }
        } else {
            // Example: 3 sets, 12 reps gives "3 sets of 12". Reps of 0 or 1 drop the " of" part,
            // so 3 sets, 1 rep gives "3 sets".
            StringBuilder exerciseDescrBuilder = new StringBuilder();
            exerciseDescrBuilder.append(workout.getSets()).append(" sets");
            if (workout.getReps() > 1) {
                exerciseDescrBuilder.append(" of ").append(workout.getReps());
            }

            exerciseDescription = exerciseDescrBuilder.toString();
        }

        return exerciseDescription;
    }

    private static Asset createAssetFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteStream);
        return Asset.createFromBytes(byteStream.toByteArray());
    }

    /**
     * Collects the step image names for one workout; the capacity of 5 is only an initial size.
     */
    private static class AssetInfo {
        ArrayList<String> images = new ArrayList<>(5);

        @Override
        public String toString() {
            return "AssetsInfo: " + images;
        }
    }
}
