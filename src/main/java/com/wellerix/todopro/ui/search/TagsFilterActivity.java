/*
 * Lets the user build a tag filter: Any Tag, No Tag, or a list of named tags, each combined with a
 * match-all ("and") or match-any ("or") comparator. onCreate reads the previous filter string from
 * the "filterValueString" extra. It sets the flags isAnyTag, no_tag and isMatchAll from that
 * string, then fillData builds one row per tag and marks the rows the filter names. Row taps,
 * option taps and fillData all change the same shared state: those flags plus strBuf, which holds
 * the chosen names. saveButton turns that state into a brace-wrapped string via setType and
 * returns it with RESULT_OK.
 */
package com.wellerix.todopro.ui.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.attributes.Tag;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.util.Constants;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class TagsFilterActivity extends BaseActivity implements OnClickListener{

	private View view;
	ImageView match_all_check,match_any_check,any_tag_check,not_tag_check;
	RelativeLayout tags_database;
	String title = null;
	/**
	 * any_tag only decides the initial icon in onCreate, while setType and saveButton read
	 * isAnyTag and no_tag. When both of those are false, the named tags in strBuf are the
	 * selection.
	 */
	boolean  any_tag = true, no_tag = false;
	FloatingActionButton  fab ;
	/**
	 * Set in fillData and never cleared, so a value of true carries over when fillData runs again
	 * after an Any Tag or No Tag tap.
	 */
	private boolean foundCustomTag = false;
	/**
	 * Holds the chosen names joined by the separator "\",\"" with no outer quotes. For example,
	 * Work then Home gives Work","Home, and setType later wraps this in one pair of quotes.
	 */
	StringBuilder strBuf =  new StringBuilder();
	private boolean isAnyTag =  true;
	private boolean isMatchAll =  true;
	private ImageView img_tag_check;
	RelativeLayout rl_anyTag,rl_match_all,rl_match_any,rl_noTag;
	/**
	 * The incoming filter string. It is set to "" when Any Tag or No Tag is picked or the last tag
	 * is unchecked, so filterHasTag stops matching and rows rebuilt afterwards start unchecked.
	 */
	private String filterValue;

	@Override
	protected void onCreate(Bundle savedBundle) {
		super.onCreate(savedBundle);

		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.tags_filter_activity, null);
		setContentView(view);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		this.setSupportActionBar(toolbar);
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		this.title = getIntent().getStringExtra(Constants.EXTRA_TITLE);
		this.setTitle(this.title);

		fab = findViewById(R.id.float_done);
		fab.setOnClickListener(this);


		match_all_check = findViewById(R.id.match_all_check);
		match_any_check = findViewById(R.id.match_any_check);
		not_tag_check = findViewById(R.id.not_tag_check);
		any_tag_check = findViewById(R.id.any_tag_check);
		filterValue  = getIntent().getStringExtra("filterValueString");
		if (filterValue!=null){
			// Order matters here. Text containing both "no tag" and "any tag" ends as Any Tag,
			// because the second check overrides the first. The third check is case-sensitive,
			// unlike the first two. So {"comparator":"and","tags":["Work"]} clears all three flags
			// and selects custom-tag mode.
			if (filterValue.toLowerCase().contains("No Tag".toLowerCase())) {
				any_tag = false;
				isAnyTag = false;
				no_tag = true;
			}
			if (filterValue.toLowerCase().contains("Any Tag".toLowerCase())) {
				any_tag = true;
				isAnyTag = true;
				no_tag = false;
			}
			if (filterValue.trim().toLowerCase().contains("comparator") &&
					filterValue.trim().toLowerCase().contains("tags") && !filterValue.trim().contains("Any Tag") && !filterValue.trim().contains("No Tag")){
				any_tag = false;
				isAnyTag = false;
				no_tag = false;
			}
			// Any text with "and" in it, including inside a tag name, picks match-all; an "or"
			// comparator then overrides it and picks match-any.
			if (filterValue.toLowerCase().contains("and")) {
				isMatchAll = true;
			}
			// Matched against lowercased text and allowing whitespace around the colon, so
			// "comparator" : "OR" also selects match-any.
			if (Pattern.compile("\"comparator\"\\s*:\\s*\"or\"").matcher(filterValue.toLowerCase()).find()) {
				isMatchAll = false;
			}
			// If none of the three checks matched, any_tag keeps its initial true, so the Any Tag
			// icon is shown.
			if (any_tag) {
				any_tag_check.setVisibility(View.VISIBLE);
				not_tag_check.setVisibility(View.GONE);
				any_tag_check.setColorFilter(ContextCompat.getColor(this,R.color.blue_task));
				any_tag = true;
				no_tag = false;
			} else if (no_tag) {
				not_tag_check.setVisibility(View.VISIBLE);
				any_tag_check.setVisibility(View.GONE);
				not_tag_check.setColorFilter(ContextCompat.getColor(this,R.color.blue_task));
				any_tag = false;
				no_tag = true;
			} else {
				if (!no_tag && !isAnyTag) {
					not_tag_check.setVisibility(View.GONE);
					any_tag_check.setVisibility(View.GONE);
				}
			}
		}

		rl_match_all = findViewById(R.id.rl_match_all);
		rl_match_all.setOnClickListener(this);
		rl_match_any = findViewById(R.id.rl_match_any);
		rl_match_any.setOnClickListener(this);
		rl_anyTag = findViewById(R.id.rl_anyTag);
		rl_anyTag.setOnClickListener(this);
		rl_noTag = findViewById(R.id.rl_noTag);
		rl_noTag.setOnClickListener(this);

		tags_database = findViewById(R.id.tags_database);

		if(isMatchAll) {
			match_all_check.setVisibility(View.VISIBLE);
			match_any_check.setVisibility(View.GONE);
			match_all_check.setColorFilter(ContextCompat.getColor(this,R.color.blue_task));
		}
		else{
			match_any_check.setVisibility(View.VISIBLE);
			match_all_check.setVisibility(View.GONE);
			match_any_check.setColorFilter(ContextCompat.getColor(this,R.color.blue_task));
		}

		if(isAnyTag) {
			any_tag_check.setVisibility(View.VISIBLE);
			any_tag_check.setColorFilter(ContextCompat.getColor(this,R.color.blue_task));
		}
		if(no_tag) {
			not_tag_check.setVisibility(View.VISIBLE);
			not_tag_check.setColorFilter(ContextCompat.getColor(this,R.color.blue_task));
		}

		// With no incoming filter, the defaults leave Any Tag and match-all checked, and only the
		// No Tag icon is hidden here.
		if (filterValue==null){
			not_tag_check.setVisibility(View.GONE);
		}

		fillData();

	}


	private void fillData(){
		LinearLayout record_data = (LinearLayout)view.findViewById(R.id.record_data);
		record_data.removeAllViews();

		ArrayList<Tag> dataList  = Tag.Companion.tagAllListAlphabetical();
		for (int i=0;i<dataList.size();i++){
			Tag tag = dataList.get(i);
			// A tag with a null name gets no row and never enters strBuf.
			if (tag.getName() != null) {
				// Seeds strBuf from the incoming filter with the same list-entry test used to check
				// the rows, so the saved list starts with the tags shown as checked. fillData can
				// run again after Any Tag or No Tag is tapped, but strBuf and filterValue are
				// cleared first, so nothing is added twice.
				if (filterHasTag(tag.getName())){
					if (strBuf.length() == 0){
						strBuf.append(tag.getName());
					}
					else{
						strBuf.append("\",\"" + tag.getName());
					}
					foundCustomTag = true;
				}else {
					if (filterValue != null && filterValue.toLowerCase().contains("Any Tag".toLowerCase())) {
						foundCustomTag = true;
					}

					if (filterValue != null && filterValue.toLowerCase().contains("No Tag".toLowerCase())) {
						foundCustomTag = true;
					}
				}
				record_data.addView(fillList(tag,view.getContext(),i));
			}
		}

		// Reached when no tag name matched and the filter mentioned neither Any Tag nor No Tag on
		// this or any earlier run. The Any Tag icon is shown again if isAnyTag is still true.
		if (!foundCustomTag){
			if (filterValue != null && filterValue.length() > 0 && isAnyTag)  {
				isAnyTag =  true;
				any_tag_check.setVisibility(View.VISIBLE);
				any_tag_check.setColorFilter(ContextCompat.getColor(this,R.color.blue_task));
			}
		}
	}

	/**
	 * Inflates one tag row and stores the Tag on both the row and its check image with setTag, so
	 * the click listeners can get it back. Both listeners run the same toggle on strBuf and the
	 * mode flags. The index i is not read. Returns rel_tagdata from the inflated row.
	 */
	protected RelativeLayout fillList( final Tag tag, Context context, int i){
		LayoutInflater l=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View child=l.inflate(R.layout.tag_item_data,null);

		img_tag_check = child.findViewById(R.id.img_tag_check);
		img_tag_check.setTag(tag);
		RelativeLayout rel_tagdata = child.findViewById(R.id.rel_tagdata);
		RelativeLayout rl_row = child.findViewById(R.id.rl_row);
		rl_row.setTag(tag);
		rl_row.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Tag tag = (Tag) view.getTag();
				// The image is looked up inside the tapped row, because the img_tag_check field is
				// overwritten by every fillList call and would otherwise point at the last row
				// built.
				img_tag_check  = view.findViewById(R.id.img_tag_check);
				if (img_tag_check.getVisibility() == View.VISIBLE) {
					img_tag_check.setVisibility(View.GONE);
					if (strBuf!= null){
						// Splits on the "\",\"" separator then strips quotes. Every entry that
						// matches the tapped name exactly is dropped.
						String str[] = strBuf.toString().split("\",\"");
						strBuf = new StringBuilder();
						for (int i =0;i<str.length;i++){
							String item = str[i].trim().replace("\"","");
							if (item.equals(tag.getName())){
								Log.i("Info","No Added Deleted Item");
							}else{
								if (strBuf.length() == 0){
									strBuf.append(item);
								}else{

									strBuf.append("\",\"" + item);

								}	
							}
						}
					}
					// Unchecking the last named tag falls back to Any Tag, so a later save emits
					// ["Any Tag"] instead of reaching the empty-list early exit in saveButton.
					if (strBuf.length() == 0) {
						isAnyTag = true;
						no_tag = false;
						not_tag_check.setVisibility(View.GONE);
						any_tag_check.setVisibility(View.VISIBLE);
						any_tag_check.setColorFilter(ContextCompat.getColor(TagsFilterActivity.this,R.color.blue_task));
						strBuf = new StringBuilder();
						filterValue = "";
					}
				} else {
					// A blank or null name is never added, so tapping such a row changes nothing.
					if (tag != null && tag.getName()!=null && tag.getName().trim().length() > 0) {
						isAnyTag = false;
						no_tag = false;
						img_tag_check.setVisibility(View.VISIBLE);
						if (strBuf.length() == 0) {
							strBuf.append(tag.getName());
						} else {
							strBuf.append("\",\"" + tag.getName());
						}

						img_tag_check.setColorFilter(ContextCompat.getColor(TagsFilterActivity.this,R.color.blue_task));
						any_tag_check.setVisibility(View.GONE);
						not_tag_check.setVisibility(View.GONE);
					}
				}
			}
		});

		TextView tag_name = child.findViewById(R.id.tv_label_name);
		tag_name.setText(tag.getName());

		// The same toggle as the row listener, but here view is the image itself. This path does
		// not set the blue color filter when checking.
		img_tag_check.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Tag tag = (Tag) view.getTag();
				if (view.getVisibility() == View.VISIBLE) {
					view.setVisibility(View.GONE);
					if (strBuf!= null){
						String str[] = strBuf.toString().split("\",\"");
						strBuf = new StringBuilder();
						for (int i =0;i<str.length;i++){
							String item = str[i].trim().replace("\"","");
							if (item.equals(tag.getName())){
								Log.i("Info","No Added Deleted Item");
							}else{
								if (strBuf.length() == 0){
									strBuf.append(item);
								}else{

									strBuf.append("\",\"" + item);

								}
							}
						}
					}
					if (strBuf.length() == 0) {
						isAnyTag = true;
						no_tag = false;
						not_tag_check.setVisibility(View.GONE);
						any_tag_check.setVisibility(View.VISIBLE);
						any_tag_check.setColorFilter(ContextCompat.getColor(TagsFilterActivity.this,R.color.blue_task));
						strBuf = new StringBuilder();
						filterValue = "";
					}
				} else {
					if (tag != null && tag.getName()!=null && tag.getName().trim().length() > 0) {
						view.setVisibility(View.VISIBLE);
						if (strBuf.length() == 0) {
							strBuf.append(tag.getName());
						} else {

							strBuf.append("\",\"" + tag.getName());

						}

						isAnyTag = false;
						no_tag = false;
						any_tag_check.setVisibility(View.GONE);
						not_tag_check.setVisibility(View.GONE);
					}
				}
			}

		});

		// Checked when the tag name is a whole quoted entry of the incoming filter's tag list.
		if (filterHasTag(tag.getName())){
			img_tag_check.setVisibility(View.VISIBLE);
			img_tag_check.setColorFilter(ContextCompat.getColor(this,R.color.blue_task));
		}
		return rel_tagdata;
	}

	/**
	 * Removes only the first occurrence of part and does nothing when it is absent. For example,
	 * "ab,cd" with ",cd" becomes "ab".
	 */
	public void delete(StringBuilder buffer, String part){
		int startIndex = buffer.indexOf(part);
		if (startIndex <0){
			return;
		}
		buffer.delete(startIndex, startIndex + part.length());
	}

	/**
	 * The name must appear as a whole quoted entry, preceded by '[' or ',' and followed by ',' or
	 * ']', with optional whitespace. Pattern.quote keeps regex characters in the name literal, and
	 * the match is case-sensitive. For example, in ["Work","Home"] both "Work" and "Home" match,
	 * but "Wor" does not, because its closing quote must follow at once.
	 */
	private boolean filterHasTag(String name) {
		return filterValue != null && Pattern.compile("[\\[,]\\s*\"" + Pattern.quote(name) + "\"\\s*[,\\]]").matcher(filterValue).find();
	}


	@Override
	public void finish() {
		super.finish();

	}

	@Override
	public String getLoggerTag() {
		return null;
	}

	/**
	 * Builds the filter body without braces. For example, no_tag with match-any gives
	 * "comparator":"or","tags":["No Tag"]. The last branch is reached only when neither mode flag
	 * is set, so every call returns a non-empty body.
	 */
	private String setType() {
		StringBuilder typeFilterBuf = new StringBuilder();

		if (isAnyTag) {
			typeFilterBuf.append("\"comparator\"");
			if (isMatchAll) {
				typeFilterBuf.append(":\"and\",");
			} else {
				typeFilterBuf.append(":\"or\",");
			}
			typeFilterBuf.append("\"tags\"");
			typeFilterBuf.append(":[");
			typeFilterBuf.append("\"Any Tag\"");
			typeFilterBuf.append("]");
		} else if (no_tag) {
			typeFilterBuf.append("\"comparator\"");
			if (isMatchAll) {
				typeFilterBuf.append(":\"and\",");
			} else {
				typeFilterBuf.append(":\"or\",");
			}
			typeFilterBuf.append("\"tags\"");
			typeFilterBuf.append(":[");
			typeFilterBuf.append("\"No Tag\"");
			typeFilterBuf.append("]");
		} else if (!isAnyTag && !no_tag) {
			typeFilterBuf.append("\"comparator\"");
			if (isMatchAll) {
				typeFilterBuf.append(":\"and\",");
			} else {
				typeFilterBuf.append(":\"or\",");
			}
			typeFilterBuf.append("\"tags\"");
			typeFilterBuf.append(":[");
			// The substring call below needs at least one character. saveButton returns early when
			// strBuf is empty in custom mode, which guarantees this. For example, Work","Home
			// becomes "Work","Home" inside the brackets.
			String tagNames = strBuf.toString();
			String str[] = strBuf.toString().split(",");
			for (int i = 0; i < str.length; i++) {
				String item = str[i].trim();

				if (item != null) {
					if (item.contentEquals("\"")) {
					} else {
					}
				}
				if ((str.length - 1) > i) {
				} else {
				}
			}
			// A single trailing comma is dropped before the names are quoted.
			if (tagNames !=null){
				String ch = tagNames.substring(tagNames.length()-1);
				Log.i("INFO",ch);
				if (ch!=null && ch.equalsIgnoreCase(",")){
					tagNames =  tagNames.substring(0,tagNames.length()-1);
					Log.i("INFO",tagNames);
				}
			}
			typeFilterBuf.append("\""+tagNames+"\"");
			typeFilterBuf.append("]");
		}
		return typeFilterBuf.toString();
	}


	/**
	 * These four methods only set flags. They leave the check icons and strBuf as they are, unlike
	 * the matching cases in onClick.
	 */
	public void matchAll(View view){
		isMatchAll = true;
	}

	public void matchAny(View view){
		isMatchAll = false;
	}

	public void anyTag(View view){
		isAnyTag = true;
		no_tag = false;
	}

	public void noTag(View view){
		isAnyTag = false;
		no_tag = true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_match_all:
				isMatchAll = true;
				match_all_check.setVisibility(View.VISIBLE);
				match_all_check.setColorFilter(ContextCompat.getColor(this,R.color.blue_task));
				match_any_check.setVisibility(View.GONE);
				break;
			case R.id.rl_match_any:
				isMatchAll = false;
				match_any_check.setVisibility(View.VISIBLE);
				match_any_check.setColorFilter(ContextCompat.getColor(this,R.color.blue_task));
				match_all_check.setVisibility(View.GONE);
				break;
			// Clears the named selection and rebuilds every row. Because filterValue is now "",
			// filterHasTag fails for all tags and every row comes back unchecked.
			case R.id.rl_anyTag:
				isAnyTag = true;
				no_tag = false;
				not_tag_check.setVisibility(View.GONE);
				any_tag_check.setVisibility(View.VISIBLE);
				any_tag_check.setColorFilter(ContextCompat.getColor(TagsFilterActivity.this,R.color.blue_task));
				strBuf = new StringBuilder();
				filterValue = "";
				fillData();
				break;
			case R.id.rl_noTag:
				isAnyTag = false;
				no_tag = true;
				any_tag_check.setVisibility(View.GONE);
				not_tag_check.setVisibility(View.VISIBLE);
				not_tag_check.setColorFilter(ContextCompat.getColor(this,R.color.blue_task));
				strBuf = new StringBuilder();
				filterValue = "";
				fillData();
				break;

			case R.id.float_done:
				saveButton();
				break;
		}
	}

	private void saveButton() {
		// In custom mode with nothing chosen, the activity closes without calling setResult, so
		// the caller receives no filter data.
		if (!isAnyTag && !no_tag) {
			if (strBuf!= null && strBuf.toString().length() == 0 ){
				finish();
				return;
			}
		}
		String typeFilterBuf = setType();
		Intent i = new Intent();

		// Wraps the body into braces. For example, "comparator":"and","tags":["Any Tag"] becomes
		// {"comparator":"and","tags":["Any Tag"]}. Every ']' in the text gets a '}' after it.
		typeFilterBuf = typeFilterBuf.replace("\"comparator",
				"{\"comparator");
		typeFilterBuf = typeFilterBuf.replace("]",
				"]}");

		i.putExtra(Constants.EXTRA_FILTER_DATA, typeFilterBuf);
		i.putExtra(Constants.EXTRA_TITLE, "tags");
		this.setResult(RESULT_OK,i);
		finish();
		// Runs after finish() so that the slide animation replaces the default exit transition.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
}
