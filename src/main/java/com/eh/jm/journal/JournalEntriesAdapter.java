/*
 * Flattens a Journal into one ListView list: an exercise header followed by exercise rows, then
 * for each meal type a header followed by that meal's food rows, newest first. prepareItems sorts
 * the journal's entries into buckets and prepareTitles records which positions hold headers.
 * getCount, getItemViewType and getItem are all derived from those positions, so both prepare
 * methods must run whenever the journal changes. Rows are JournalEntryItemWithDelete views whose
 * delete button opens on long press; every created view is remembered so the adapter can close the
 * buttons on other rows. Clicks on headers, rows and delete buttons go to an OnEntryClickListener,
 * with new Journal and entry objects built from the current ones.
 */
package com.eh.jm.journal;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.shared.appmanager.journal.model.ExerciseJournalEntry;
import com.eh.shared.appmanager.journal.model.Journal;
import com.eh.shared.appmanager.journal.model.JournalEntry;
import com.eh.shared.appmanager.journal.model.MealType;
import com.eh.shared.appmanager.user.UserManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JournalEntriesAdapter extends BaseAdapter {
	
	private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_ITEM = 1; 
	
	private LayoutInflater inflater; 
	private Context context;
	private OnEntryClickListener entryClickListener;
	
	private Journal journal;
	/**
	 * Exercise entries in journal order, occupying positions 1 to exercisesCount.
	 */
	private final List<ExerciseJournalEntry> 		exercises 				= new ArrayList<ExerciseJournalEntry>();
	/**
	 * Food entries grouped by meal type id; iteration follows mealTypes, and a bucket exists for
	 * each meal type from construction on.
	 */
	private final Map<Integer, List<JournalEntry>> 	foods 					= new LinkedHashMap<Integer, List<JournalEntry>>();
	/**
	 * Maps a list position to its header, with position 0 mapped to null for the exercise header;
	 * containsKey, not the value, decides the view type.
	 */
	private final Map<Integer, MealType> 			titles 					= new LinkedHashMap<Integer, MealType>(5);
	/**
	 * Every row view created so far, used to close the delete buttons on all of them.
	 */
	private final Set<JournalEntryItemWithDelete>	itemViews 				= new HashSet<JournalEntryItemWithDelete>();
	private final List<MealType> 					mealTypes				= new ArrayList<MealType>();
	
	/**
	 * Sizes from the last setJournal; both stay 0 until then, so the list shows only headers.
	 */
	int foodsCount, exercisesCount;
	
	public JournalEntriesAdapter(Context context, ArrayList<MealType> mealTypes,
								 OnEntryClickListener entryClickListener) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.mealTypes.addAll(mealTypes);
		this.entryClickListener = entryClickListener;
		
		for (MealType mealType : mealTypes) {
			foods.put(mealType.getmMealTypeId(), new ArrayList<JournalEntry>());
		}
		
		// With no journal yet, headers take consecutive positions: 0 for exercises, then 1, 2, ...
		// for the meal types.
		prepareTitles();
	}
	
	public void setJournal(Journal journal) {
		this.journal = journal;

		// prepareItems must come first because prepareTitles reads exercisesCount and the refilled
		// buckets.
		prepareItems();
		prepareTitles();
		notifyDataSetChanged();
	}
	
	@Override
	public int getViewTypeCount() {
		return 2;
	}
	
	/**
	 * One header per meal type, one exercise header, plus every entry; e.g. 4 meal types, 2
	 * exercises and 5 foods give 4+1+2+5 = 12 rows.
	 */
	@Override
	public int getCount() {
		// 1 for exercises title
		return mealTypes.size() + 1 + exercisesCount + foodsCount;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		if (getItemViewType(position) == VIEW_TYPE_TITLE) {
			o = titles.get(position);
		} else {
			// Positions 1 to exercisesCount are exercises, so position p maps to index p-1.
			if (position < exercisesCount + 1) {
				o = exercises.get(position - 1);
			} else {
				// Walks the meal sections, stepping past each header and its entries until the
				// position falls inside one. E.g. with 2 exercises and a first meal of 3 foods,
				// foodsPosition reaches 3+1+3 = 7, and position 4 gives index 7-4-1 = 2, the last
				// added.
				int foodsPosition = exercisesCount + 1;
				for (MealType mealtype : mealTypes) {
					foodsPosition++;
					List<JournalEntry> entries = foods.get(mealtype.getmMealTypeId());
					foodsPosition += entries.size();

					if (position < foodsPosition) {
						o = entries.get(foodsPosition - position -1); //reverse order (last added first)
						break;
					}
				}
			}
		}

		return o;
	}
	
	@Override
	public int getItemViewType(int position) {
		return titles.containsKey(position) ? VIEW_TYPE_TITLE : VIEW_TYPE_ITEM;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);

		return type == VIEW_TYPE_TITLE ? bindTitle(position, convertView)
				 : bindItem(position, convertView);
	}

	/* ********************
	 * 		Views
	 * ********************/
	
	private View bindTitle(int position, View convertView) {
		TextView view = (TextView) (convertView == null ? 
				createNewTitleView() : convertView);
		// The exercise header's item is null, so its tag is null, which is how titleClickListener
		// tells the two header kinds apart.
		final Object item = getItem(position);
		view.setTag(item);
		
		if (item instanceof MealType) {
			MealType mealtype = (MealType) item;
			view.setText(mealtype.getMealType());
		} else {
			String titleName = context.getString(R.string.journal_main_screen_entry_type_exercise);
			view.setText(titleName);
		}
		
		return view;
	}
	
	private View createNewTitleView() {
		TextView title = (TextView) inflater.inflate(R.layout.journal_entry_title, null);
		title.setOnClickListener(titleClickListener);
		return title;
	}
	
	private View bindItem(int position, View convertView) {
		JournalEntryItemWithDelete view = (JournalEntryItemWithDelete) (convertView == null ? 
				createNewItemView() : convertView);
		final Object item = getItem(position);
		view.setTag(item);
		
		String name;
		int calories;
		
		if (item instanceof ExerciseJournalEntry) {
			ExerciseJournalEntry exerciseEntry = (ExerciseJournalEntry) item;
			name 			= exerciseEntry.getExercise().getExerciseName();
			int duration 	= exerciseEntry.getDurationMins();
			float mets 		= exerciseEntry.getExercise().getMets();
			// Exercise calories are negated for display; the amount comes from duration, the
			// exercise's METs and the weight stored on the entry.
			calories 		= - UserManager.calculateExerciseCalories(duration, mets, 
																	  exerciseEntry.getCurrentWeightLbs());
			
			// The delete button carries its entry, so deleteClickListener knows what to remove
			// without a position.
			view.deleteView.setTag(exerciseEntry);
		} else {
			JournalEntry journalEntry = (JournalEntry) item;
			name 			= journalEntry.getmFoodHistory().getFoodName();
			calories 		= (int) journalEntry.getCalories();
			view.deleteView.setTag(journalEntry);
		}
		
		// Binding closes the delete buttons on all tracked rows, so a recycled view never keeps a
		// button open for the entry it showed before.
		hideAllDeleteButtons(null);
		
		view.updateView(name, calories);
	
		return view;
	}
	
	private View createNewItemView() {
		JournalEntryItemWithDelete view = new JournalEntryItemWithDelete(context);
		view.setOnClickListener(itemClickListener);
		view.deleteView.setOnClickListener(deleteClickListener);
		view.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// The row has already toggled its own delete button inside its wrapped long-click
				// handler; this closes the button on every other row.
				hideAllDeleteButtons((JournalEntryItemWithDelete) v);
				return true;
			}
		});
		
		// Views are only ever added, so the set grows with each new row view the list creates.
		itemViews.add(view);
		
		return view;
	}
	
	/* ********************
	 * 		Methods	
	 * ********************/
	
	private void prepareItems() {
		exercisesCount = journal.getExerciseEntries().size();
		foodsCount = journal.getFoodEntries().size();
		
		exercises.clear();
		exercises.addAll(journal.getExerciseEntries());
		
		for (MealType mealType : mealTypes) {
			List<JournalEntry> list = foods.get(mealType.getmMealTypeId());
			list.clear();
		}
		
		for (JournalEntry food : journal.getFoodEntries()) {
			// Each food goes into its meal type's bucket, which requires that meal type to be
			// among those given to the constructor.
			List<JournalEntry> list = foods.get(food.getmMealType().getmMealTypeId());
			list.add(food);
		}
	}
	
	private void prepareTitles() {
		titles.clear();
		
		int titlePosition = 0;
		// exercises title
		titles.put(titlePosition, null);
		// Skips the exercise header and its rows; e.g. 2 exercises put the first meal header at
		// position 3.
		titlePosition += 1 + exercisesCount;
		
		// food
		for (MealType mealType : mealTypes) {
			titles.put(titlePosition, mealType);
			titlePosition++;
			List<JournalEntry> journelEntries = foods.get(mealType.getmMealTypeId());
			titlePosition += journelEntries.size();
		}
	}
	
	private void hideAllDeleteButtons(JournalEntryItemWithDelete exceptView) {
		for (JournalEntryItemWithDelete view : itemViews) {
			if (view != exceptView) {
				view.hideDeleteView(true);
			}
		}
	}
	
	/* ********************
	 * 		Listeners	
	 * ********************/
	private final View.OnClickListener titleClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Without a journal from setJournal there is nothing to add to.
			if (entryClickListener == null || journal == null) {
				return;
			}
			
			Object tag = v.getTag();
			
			if (tag == null) {
				// New Journal and MealType objects built from the current ones are passed, not the
				// adapter's own instances.
				entryClickListener.onAddExerciseClick(new Journal(journal));
			} else {
				entryClickListener.onAddFoodClick(new Journal(journal), new MealType((MealType) tag));
			}
		}
	};
	
	private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (entryClickListener == null || journal == null) {
				return;
			}
			
			Object entry = v.getTag();
			
			if (entry instanceof ExerciseJournalEntry) {
				Journal newJournal = new Journal(journal);
				ExerciseJournalEntry newEntry = new ExerciseJournalEntry((ExerciseJournalEntry)entry);
				entryClickListener.onDeleteExerciseEntryClick(newJournal, newEntry);
			} else if (entry instanceof JournalEntry) {
				Journal newJournal = new Journal(journal);
				JournalEntry newEntry = new JournalEntry((JournalEntry)entry);
				entryClickListener.onDeleteFoodEntryClick(newJournal, newEntry);
			}
		}
	};
	
	private final View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Any plain row click first closes all delete buttons.
			hideAllDeleteButtons(null);
			
			if (entryClickListener == null || journal == null) {
				return;
			}
			
			Object tag = v.getTag();
			
			if (tag == null) {
				return;
			}
			
			if (tag instanceof ExerciseJournalEntry) {
				entryClickListener.onExerciseClick(new Journal(journal), 
						new ExerciseJournalEntry((ExerciseJournalEntry) tag));
			} else {
				entryClickListener.onFoodClick(new Journal(journal), 
						new JournalEntry((JournalEntry) tag));
			}
		}
	};	
	
	/* ***********************
	 * 		Structs
	 * ********************** */
	public interface OnEntryClickListener {
		void onFoodClick(Journal journal, JournalEntry food);
		void onExerciseClick(Journal journal, ExerciseJournalEntry exercise);
		
		void onDeleteFoodEntryClick(Journal journal, JournalEntry food);
		void onDeleteExerciseEntryClick(Journal journal, ExerciseJournalEntry exercise);
		
		void onAddFoodClick(Journal journal, MealType mealType);
		void onAddExerciseClick(Journal journal);
	}
}
