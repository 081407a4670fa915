/*
 * Binds exercise rows from a database cursor into a list: newView inflates an empty
 * title-and-thumbnail row and bindView fills it from the cursor's current record. An
 * AlphabetIndexer over the ExerciseName column supplies the three section methods, so fast
 * scrolling can jump by first letter.
 */
package com.eh.jm.exercises;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AlphabetIndexer;
import android.widget.ImageView;
import android.widget.SectionIndexer;

import com.eh.android.utils.TextViewUtils;
import com.eh.jm.R;
import com.eh.shared.appmanager.exercises.BaseExercise;
import com.eh.shared.appmanager.exercises.ExerciseDBRepository;

/**
 * This is the cursor adapter responsible for reading the contents of the cursor and putting it into
 * the ListView widget to be displayed on screen.
 */
public class ExerciseSearchCursorAdapter extends CursorAdapter implements SectionIndexer
{
	/**
	 * The alphabet string gives 27 sections, a space and then A to Z, so section 0 is the space
	 * and section 1 is A; the indexer reads the cursor handed to the constructor.
	 */
	AlphabetIndexer alphaIndexer;
	
	public ExerciseSearchCursorAdapter(Context context, Cursor c, int flags) 
	{
		super(context, c, flags);
		// c must not be null here, since its column index is looked up before any row is bound.
		alphaIndexer = new AlphabetIndexer(c, c.getColumnIndex("ExerciseName"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}
	
	public ExerciseSearchCursorAdapter(Context context, Cursor c, boolean autoRequery) 
	{
		super(context, c, autoRequery);
		alphaIndexer = new AlphabetIndexer(c, c.getColumnIndex("ExerciseName"), " ABCDEFGHIJKLMNOPQRSTUVWXYZ");
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) 
	{		
		BaseExercise exercise = ExerciseDBRepository.populateExercise(cursor);
		
		TextViewUtils.setTextViewIfNotNull(view.findViewById(R.id.RowTitleThumbnailTitleView), exercise.getName());
		
		ImageView image = (ImageView) view.findViewById(R.id.RowTitleThumbnailThumbnailView);
		
		// Both branches set an image because list rows are recycled, and a row left untouched
		// would keep the previous exercise's thumbnail; a null drawable falls back to the launcher
		// icon.
		Drawable thumbnail = ExerciseAssetsHelper.getExerciseImage(mContext, exercise.getThumbnail(), "ex_thumbnail_" + exercise.getId());
		if(thumbnail != null)
			image.setImageDrawable(thumbnail);
		else
			image.setImageResource(R.drawable.ic_launcher);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parentView) 
	{
		LayoutInflater inflater = LayoutInflater.from(context);
		// With a null parent the row gets no layout params from the list; it stays empty until
		// bindView fills it.
		View noteRowView = inflater.inflate(R.layout.table_row_title_thumbnail, null);
		return noteRowView;
	}

	@Override
	public int getPositionForSection(int section) 
	{
		return alphaIndexer.getPositionForSection(section);
	}

	@Override
	public int getSectionForPosition(int position) 
	{
		return alphaIndexer.getSectionForPosition(position);
	}

	@Override
	public Object[] getSections() 
	{
		return alphaIndexer.getSections();
	}
}
