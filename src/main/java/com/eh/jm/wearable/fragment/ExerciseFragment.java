package com.eh.jm.wearable.fragment;

import static com.eh.jm.wearable.utils.Logger.LOG;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.jm.wearable.model.Exercise;
import com.eh.jm.wearable.utils.ExerciseAssetsHelper;
import com.eh.jm.wearable.view.OnSwipeListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Cycles an exercise's step images with a fade and shows its name and steps in a section that
 * swipes in and out. A long press closes the activity.
 */
public class ExerciseFragment extends Fragment implements OnLongClickListener {

    // key for the exercise to show
    private static final String EXERCISE_KEY = "EXERCISE_KEY";

    /**
     * Timings in milliseconds: each half of the fade lasts 100, each image stays 1300 between
     * switches, and the first switch waits 1000.
     */
    private static final long ANIMATION_DURATION = 100;
    private static final long IMAGE_DISPLAY_TIME = 1300;
    private static final long INIT_ANIMATION_DELAY = 1000;
    private static final int ANIMATION_REPEATS_COUNT = 2;

    // exercise object
    private Exercise exercise;

    // common views
    private ImageView exerciseImage;
    private ImageView exerciseImageBottomLayer;
    private TextView exerciseName;
    private TextView exerciseSteps;
    private View exerciseInfoSection;
    private View exercisesPagesBackground;

    // objects for animation
    private List<Bitmap> images = new ArrayList<Bitmap>();
    private int imagePosition;
    private AlphaAnimation imageSwitchAnimation;
    private int animationReps;

    /**
     * Returns instance of exercise fragment for the specified exercise.
     *
     * @param exercise
     *            exercise to show
     * @return instance of exercise fragment
     */
    public static Fragment getInstance(final Exercise exercise) {
        LOG.d("getInstance()");

        final Bundle arguments = new Bundle(1);
        arguments.putParcelable(EXERCISE_KEY, exercise);

        final ExerciseFragment fragment = new ExerciseFragment();
        fragment.setArguments(arguments);

        return fragment;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LOG.d("onCreate()");

        // restore state
        restoreState(savedInstanceState, getArguments());
        // load all images steps for the exercise
        loadExerciseStepImages();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onDestroy()
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        LOG.d("onDestroy(): clear exercise images");

        // unload bitmaps
        for (final Bitmap image : images) {
            if (image != null) {
                // Recycled bitmaps cannot be drawn again, so the list is cleared afterwards as
                // well.
                image.recycle();
            }
        }
        // clear holder
        images.clear();
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup,
     * android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        LOG.d("onCreateView()");
        return inflater.inflate(R.layout.fragment_exercise, container, false);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onActivityCreated(android.os.Bundle)
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LOG.d("onActivityCreated()");

        // initialize UI
        initUI(getView());
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onResume()
     */
    @Override
    public void onResume() {
        super.onResume();
        LOG.d("onResume()");

        // Only the page the user sees animates; hidden pages wait for setUserVisibleHint(true).
        if (getUserVisibleHint()) {
            stopImagesAnimation();
            startImagesAnimation();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved so that restoreState can prefer this copy over the arguments when the fragment is
        // recreated.
        outState.putParcelable(EXERCISE_KEY, exercise);
        LOG.d("onSaveInstanceState(): outState - " + outState);
    }

    /*
     * (non-Javadoc)
     * @see android.app.Fragment#setUserVisibleHint(boolean)
     */
    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        LOG.d("setUserVisibleHint(): %s - %b", (exercise == null ? "NULL" : exercise.getName()),
                isVisibleToUser);

        // The views are only assigned in initUI. Until then the hint is just recorded, and
        // onResume starts the animation for a visible page.
        if (getView() == null) {
            LOG.d("setUserVisibleHint(): fragment does not init, skip animation");
            return;
        }

        if (isVisibleToUser) {
            startImagesAnimation();
        } else {
            stopImagesAnimation();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View.OnLongClickListener#onLongClick(android.view.View)
     */
    @Override
    public boolean onLongClick(final View v) {
        LOG.d("onLongClick(): long click detected, close the app");
        getActivity().finish();
        return true;
    }

    /**
     * Restores values from saved state and arguments.
     *
     * @param savedState
     *            saved state bundle
     * @param args
     *            arguments
     */
    private void restoreState(final Bundle savedState, final Bundle args) {
        LOG.d("restoreState(): savedState - " + savedState);
        LOG.d("restoreState(): args - " + args);

        if (savedState != null) {
            exercise = savedState.getParcelable(EXERCISE_KEY);
        }

        // Arguments are used only when the saved state gave no exercise, so a saved copy wins.
        if (exercise == null && args != null) {
            exercise = args.getParcelable(EXERCISE_KEY);
        }
    }

    /**
     * Loads step images for the exercise.
     */
    private void loadExerciseStepImages() {
        LOG.d("loadExerciseStepImages(): exercise - " + exercise);
        // Images whose bitmap is null are skipped. Positions in images can then differ from
        // positions in getImageNames(), and the list may end up empty.
        images.clear();
        // step through image names and load images
        for (final String imageName : exercise.getImageNames()) {
            // try to get image
            final Bitmap image = ExerciseAssetsHelper.getExerciseBitmap(getActivity(), imageName);

            if (image != null) {
                images.add(image);
            } else {
                LOG.d("loadExerciseStepImages(): bitmap is null for image name - " + imageName);
            }
        }
    }

    /**
     * Initializes UI objects.
     *
     * @param view
     *            root view of the fragment
     */
    private void initUI(final View view) {
        LOG.d("initUI()");

        exerciseImage = (ImageView) view.findViewById(R.id.exercise_image);
        exerciseImageBottomLayer = (ImageView) view.findViewById(R.id.exercise_image_bottom_layer);
        exerciseName = (TextView) view.findViewById(R.id.exercise_name);
        exerciseSteps = (TextView) view.findViewById(R.id.exercise_steps);
        exerciseInfoSection = view.findViewById(R.id.exercise_description_holder);
        exercisesPagesBackground = view.findViewById(R.id.exercise_pages_background);

        // place bitmap to the image view
        if (images.isEmpty()) {
            exerciseImage.setImageResource(R.drawable.exercise_image_placeholder);
        } else {
            exerciseImage.setImageBitmap(images.get(0));
            exerciseImageBottomLayer.setImageBitmap(images.get(0));
        }
        // set text values
        exerciseName.setText(exercise.getName());
        exerciseSteps.setText(exercise.getSteps());

        // detect long click to close the app
        exerciseInfoSection.setOnLongClickListener(this);
        exerciseImage.setOnLongClickListener(this);
        // add listener to swipe events
        final OnSwipeListener swipesListener = new OnSwipeListener(getActivity()) {
            @Override
            public void onSwipeTop() {
                LOG.d("onSwipeTop()");
                animateInfoSection(true);
            }

            @Override
            public void onSwipeBottom() {
                LOG.d("onSwipeBottom()");
                animateInfoSection(false);
            }
        };
        // add swipes listener
        exerciseImage.setOnTouchListener(swipesListener);
        exerciseInfoSection.setOnTouchListener(swipesListener);

        // create animation object
        createAnimation();
    }

    // runnable task to use for change the image after time delay
    private final Runnable changeImageTask = new Runnable() {
        @Override
        public void run() {
            // The run stops after images.size() * (ANIMATION_REPEATS_COUNT + 1) switches. With 3
            // images that is 3 * 3 = 9 switches while animationReps goes 0..8. Each switch moves
            // one image, so a run ends on the image it started from.
            if (animationReps <= ((images.size() * ANIMATION_REPEATS_COUNT) + images.size() - 1)) {
                animationReps++;
                // The next image goes on the bottom layer before the top layer fades to half
                // opacity, so it shows through during the fade. onAnimationEnd advances
                // imagePosition with the same modulo, so both layers agree on the index.
                final int localImagePosition = (imagePosition + 1) % images.size();
                exerciseImageBottomLayer.setImageBitmap(images.get(localImagePosition));
                exerciseImage.startAnimation(imageSwitchAnimation);
                exerciseImage.postDelayed(changeImageTask, IMAGE_DISPLAY_TIME);
            }
        }
    };

    /**
     * Starts images animation with the specified delay. If there are no images or only one image, no
     * animation needed.
     */
    private void startImagesAnimation() {
        LOG.d("startImagesAnimation(): exercise - " + exercise.getName());

        // With fewer than two images there is nothing to cycle, and changeImageTask's modulo is
        // never reached with a size of 0.
        if (images.isEmpty() || images.size() < 2) {
            LOG.d("startImagesAnimation(): we have only one image, do nothing");
            return;
        }

        // post changeImageTask to change the image
        exerciseImage.postDelayed(changeImageTask, INIT_ANIMATION_DELAY);
    }

    /**
     * Stops the images animation.
     */
    private void stopImagesAnimation() {
        LOG.d("stopImagesAnimation(): exercise - " + exercise.getName());
        // Resetting the counter gives the next start a full run. imagePosition is kept, so the
        // cycle resumes from the image shown now.
        animationReps = 0;
        exerciseImage.removeCallbacks(changeImageTask);
    }

    /**
     * Creates the animation object to use inside the fragment.
     */
    private void createAnimation() {
        LOG.d("createAnimation()");

        imageSwitchAnimation = new AlphaAnimation(1f, 0.5f);
        // set animation duration in milliseconds
        imageSwitchAnimation.setDuration(ANIMATION_DURATION);
        imageSwitchAnimation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(final Animation animation) {
            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                // The shown image changes only once the fade-out has ended, at half opacity.
                imagePosition = (imagePosition + 1) % images.size();
                // change image in the view
                exerciseImage.setImageBitmap(images.get(imagePosition));

                // create animation for appearance of the image
                final AlphaAnimation fadeInAnimation = new AlphaAnimation(.5f, 1f);
                // set animation duration in milliseconds
                fadeInAnimation.setDuration(ANIMATION_DURATION);
                // Keeps full opacity after the fade-in ends.
                fadeInAnimation.setFillAfter(true);
                // start new animation for appear of the image
                exerciseImage.startAnimation(fadeInAnimation);
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {
            }
        });
    }

    /**
     * Performs animation of the exercise info section. The layout should be hidden from the user or
     * shown to the user.
     *
     * @param show
     *            if true then make view visible otherwise hide the view
     */
    private void animateInfoSection(final boolean show) {
        LOG.d("animateInfoSection(): " + (show ? "SHOW" : "HIDE"));

        // check animation needed or not
        if ((show && exerciseInfoSection.getVisibility() == View.VISIBLE)
                || (!show && exerciseInfoSection.getVisibility() == View.GONE)) {
            LOG.d("animateInfoSection(): animation not needed");
            return;
        }

        // get animation object depending from type
        final Animation animation = AnimationUtils.loadAnimation(getActivity(),
                show ? R.anim.show_exercise_info : R.anim.hide_exercise_info);
        // create listener to control visibility of background object
        animation.setAnimationListener(new AnimationListener() {
            @Override
            public void onAnimationStart(final Animation anim) {
                // The page background is hidden as soon as the section starts showing, but it
                // returns only after the hide animation ends, so it never shows through while the
                // section slides out.
                if (show) {
                    exercisesPagesBackground.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(final Animation anim) {}

            @Override
            public void onAnimationEnd(final Animation anim) {
                if (!show) {
                    exercisesPagesBackground.setVisibility(View.VISIBLE);
                }
            }
        });
        // start animation
        exerciseInfoSection.startAnimation(animation);
        // update section visibility
        exerciseInfoSection.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
