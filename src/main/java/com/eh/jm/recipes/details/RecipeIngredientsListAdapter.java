/*
 * Backs the ingredients list. Each row shows an amount, written as a whole number plus a fraction,
 * and a description built from the unit, name and note. setIngredientls copies a new list in and
 * refreshes the view. getView reuses recycled rows through a Holder stored as the view tag.
 */
package com.eh.jm.recipes.details;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.eh.jm.R;
import com.eh.shared.appmanager.recipes.model.RecipeIngredient;

import java.util.ArrayList;
import java.util.List;

public class RecipeIngredientsListAdapter extends BaseAdapter {

	/**
	 * The adapter's own list, so adding or removing items in the caller's list does not change the
	 * rows until setIngredientls is called again.
	 */
	private final List<RecipeIngredient> ingredients = new ArrayList<RecipeIngredient>();
	private LayoutInflater inflater;
	
	public RecipeIngredientsListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	public void setIngredientls(List<RecipeIngredient> ingredients) {
		this.ingredients.clear();
		// The argument must not be null, since addAll would throw. An empty list leaves no rows.
		this.ingredients.addAll(ingredients);
		
		notifyDataSetChanged();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	@Override
	public int getCount() {
		return ingredients.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	@Override
	public RecipeIngredient getItem(int position) {
		return ingredients.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	@Override
	public long getItemId(int position) {
		return getItem(position).getRecipeIngredientId();
	}
	
	/* (non-Javadoc)
	 * @see android.widget.BaseAdapter#isEnabled(int)
	 */
	@Override
	public boolean isEnabled(int position) {
		// Every row is disabled, so rows only display data and do not respond to clicks.
		return false;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newView();
		}
		
		Holder holder = (Holder)convertView.getTag();
		
		RecipeIngredient ingredient = getItem(position);
		holder.ingredientsCount.setText(getIngredientsCount(ingredient));
		holder.ingredientsDecs.setText(getIngredientDesc(ingredient));
		
		return convertView;
	}
	
	/**
	 * Formats the serving size as a whole part followed by the closest
	 * fraction with a denominator up to 100.
	 */
	private String getIngredientsCount(RecipeIngredient ingredient) {
		float size = ingredient.getServingSize();
		
		StringBuilder sb = new StringBuilder();
		
		long longSize = (long) size;
		if (longSize != 0) {
			sb.append(longSize);
		}
		
		size -= longSize;
		
		// Starts from the error of showing no fraction at all. A denominator replaces the current
		// best only when its error is strictly smaller, so ties keep the smaller denominator and
		// the fraction comes out in lowest terms; for example, 0.5 picks 2, not 4.
		double error = Math.abs(size);
		int bestDenominator = 1;
		for (int e=2; e <= 100; e++) {
		double error2 = Math.abs(size - (double)Math.round(e*size)/e);
			if (error2 < error) {
				error = error2;
				bestDenominator = e;
			}
		}

		// Worked cases: 2.5 gives "2 1/2"; 0.333 gives " 1/3" with a leading space because the
		// zero whole part is skipped; 3.0 gives "3"; and 0.004 gives an empty string, because no
		// denominator up to 100 beats leaving the fraction out.
		if (bestDenominator > 1) {
			sb
				.append(' ')
				.append(Math.round(size*bestDenominator))
				.append('/')
				.append(Math.round(bestDenominator));
		}
		
		return sb.toString();
	}

	private String getIngredientDesc(RecipeIngredient ingredient) {
		String unit = ingredient.getUnit();
		String name = ingredient.getIngredient().getIngredientName();
		String note = ingredient.getServingNote();
		
		StringBuilder sb = new StringBuilder();
		
		// A unit of "none" or an empty unit is left out. So "cup", "flour", "sifted" yields "cup
		// flour, sifted", and a "none" unit yields "flour, sifted".
		if (!TextUtils.equals("none", unit) && !TextUtils.isEmpty(unit)) {
			sb.append(unit);
			sb.append(" ");
		}
		
		sb.append(name);
		
		if (!TextUtils.isEmpty(note)) {
			sb.append(", ");
			sb.append(note);
		}
		
		return sb.toString();
	}

	private View newView() {
		View view = inflater.inflate(R.layout.recipe_ingredients_list_item, null);
		view.setTag(new Holder(view));
		
		return view;
	}
	
	private static class Holder {
		TextView ingredientsCount;
		TextView ingredientsDecs;
		
		public Holder(View view) {
			ingredientsCount = (TextView) view.findViewById(R.id.ingredient_serving_count);
			ingredientsDecs = (TextView) view.findViewById(R.id.ingredient_description);
		}
	}
}
