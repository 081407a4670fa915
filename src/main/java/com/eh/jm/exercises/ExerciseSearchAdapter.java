package com.eh.jm.exercises;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.shared.appmanager.exercises.BaseExercise;
import com.eh.shared.appmanager.user.UserManager;

import java.util.List;

/**
 * Rows of exercises with name, thumbnail and a lock overlay. The overlay is gone for subscribers,
 * invisible for free exercises or when isFree is set (the whole group is bought), and shown
 * otherwise.
 */
public class ExerciseSearchAdapter extends ArrayAdapter<BaseExercise> {

	private final int layoutResId;
	private boolean isFree;

	/**
	 * @param layoutResId row layout; it holds RowTitleThumbnailTitleView, RowTitleThumbnailThumbnailView
	 *                    and ExerciseRowTitleThumbnailOverlayContainer, and may hold RowTitleThumbnailSubtitleView
	 */
	public ExerciseSearchAdapter(Context context, int layoutResId, List<BaseExercise> exercises, boolean isFree) {
		super(context, layoutResId, exercises);
		this.layoutResId = layoutResId;
		this.isFree = isFree;
	}

	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
		BaseExercise ex = getItem(position);

		((TextView) view.findViewById(R.id.RowTitleThumbnailTitleView)).setText(ex.getName());
		TextView subtitle = (TextView) view.findViewById(R.id.RowTitleThumbnailSubtitleView);
		if (subtitle != null) {
			subtitle.setText(ex.getDescription());
		}

		ImageView image = (ImageView) view.findViewById(R.id.RowTitleThumbnailThumbnailView);
		Drawable thumb = ExerciseAssetsHelper.getExerciseImage(getContext(), ex.getThumbnail(), "ex_thumbnail_" + ex.getId());
		if (thumb != null) {
			image.setImageDrawable(thumb);
		} else {
			image.setImageResource(R.drawable.ic_launcher);
		}

		View overlay = view.findViewById(R.id.ExerciseRowTitleThumbnailOverlayContainer);
		if (UserManager.isSubscribed()) {
			overlay.setVisibility(View.GONE);
		} else if (ex.getIsFree() || isFree) {
			overlay.setVisibility(View.INVISIBLE);
		} else {
			overlay.setVisibility(View.VISIBLE);
		}
		return view;
	}
}
