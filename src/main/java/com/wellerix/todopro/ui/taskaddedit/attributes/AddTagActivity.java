package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.attributes.Tag;
import com.wellerix.todopro.ui.base.BaseActivity;
import com.wellerix.todopro.util.ColorFactory;

import java.util.ArrayList;

/**
 * Tags the tasks given under "task_ids". The list shows every tag, checked when some of the tasks
 * carry it; typing shows the matching tags not yet added, and Enter adds the typed tag, creating
 * it when it is new. Rows swipe to rename (EditTagActivity) or delete a tag.
 */
public class AddTagActivity extends BaseActivity {

    private static final int RC_EDIT_TAG = 1;

    private final ArrayList<TodoTask> tasks = new ArrayList<>();
    private final ArrayList<Tag> addedTags = new ArrayList<>();
    private TagsAdapter tagsAdapter;
    private Tags2Adapter suggestionsAdapter;
    private RecyclerView tagsList, suggestions;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_tag);

        ArrayList<String> ids = getIntent().getStringArrayListExtra("task_ids");
        if (ids != null) {
            for (String id : ids) {
                TodoTask task = TodoTask.todoTaskForTaskId(id);
                if (task != null) tasks.add(task);
            }
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        if (getIntent().getStringExtra("color") != null) {
            toolbar.setBackgroundColor(ColorFactory.INSTANCE.parse(getIntent().getStringExtra("color")));
        }
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.tags);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tagsList = findViewById(R.id.tags_list);
        tagsList.setLayoutManager(new LinearLayoutManager(this));
        suggestions = findViewById(R.id.tags_suggestions);
        suggestions.setLayoutManager(new LinearLayoutManager(this));
        loadTags();

        input = findViewById(R.id.tag_input);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean typing = s.toString().trim().length() > 0;
                suggestions.setVisibility(typing ? View.VISIBLE : View.GONE);
                tagsList.setVisibility(typing ? View.GONE : View.VISIBLE);
                suggestionsAdapter.filterList(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String name = v.getText().toString().replace(",", "").trim();
                if (name.isEmpty()) return false;
                Tag tag = Tag.Companion.todoTagForTagName(name);
                if (tag == null) {
                    tag = new Tag();
                    tag.setName(name);
                    Tag.Companion.addTag(tag);
                }
                tagSelected(tag);
                return true;
            }
        });
    }

    /**
     * Reads all tags with how many tasks use each and how many of the tagged tasks carry it.
     */
    private void loadTags() {
        ArrayList<Tag> tags = Tag.Companion.tagAllListAlphabetical();
        addedTags.clear();
        for (Tag tag : tags) {
            tag.setTag_count(Tag.Companion.tagForTaskID(tag.getTag_id()));
            int checked = 0;
            for (TodoTask task : tasks) {
                checked += Tag.Companion.tagListAlphabeticalInitSelected(task.task_id, tag.getTag_id());
            }
            tag.setTag_countChecked(checked);
            if (checked > 0) addedTags.add(tag);
        }
        tagsAdapter = new TagsAdapter(this, tags, tasks);
        tagsAdapter.setAddedTags(addedTags);
        tagsList.setAdapter(tagsAdapter);
        suggestionsAdapter = new Tags2Adapter(this, new ArrayList<>(tags));
        suggestionsAdapter.setAddedTags(addedTags);
        suggestions.setAdapter(suggestionsAdapter);
    }

    /**
     * Marks the task for upload so the server gets its new tags.
     */
    private void touch(TodoTask task) {
        task.pushToServer = true;
        TodoTask.updateTask(task, task.parent_id != null);
        setResult(RESULT_OK);
    }

    public void tagSelected(Tag tag, TodoTask task, int position) {
        if (Tag.Companion.addTagToTask(tag, task)) {
            tag.setTag_count(tag.getTag_count() + 1);
            tag.setTag_countChecked(tag.getTag_countChecked() + 1);
            touch(task);
        }
        tagsAdapter.notifyItemChanged(position);
    }

    public void tagRemove(Tag tag, TodoTask task, int position) {
        if (Tag.Companion.tagListAlphabeticalInitSelected(task.task_id, tag.getTag_id()) > 0) {
            Tag.Companion.deleteTagForTask(tag, task.task_id);
            tag.setTag_count(tag.getTag_count() - 1);
            tag.setTag_countChecked(tag.getTag_countChecked() - 1);
            touch(task);
        }
        tagsAdapter.notifyItemChanged(position);
    }

    /**
     * A suggestion or a typed name: added to every task, then the full list shows again.
     */
    public void tagSelected(Tag tag) {
        for (TodoTask task : tasks) {
            if (Tag.Companion.addTagToTask(tag, task)) touch(task);
        }
        input.setText(null);
        loadTags();
    }

    public void editTag(Tag tag) {
        Intent i = new Intent(this, EditTagActivity.class);
        i.putExtra(EditTagActivity.KEY_TAG_ID, tag.getTag_id());
        i.putExtra(EditTagActivity.KEY_TAG_NAME, tag.getName());
        startActivityForResult(i, RC_EDIT_TAG);
    }

    public void deleteTag(final Tag tag) {
        new AlertDialog.Builder(this).setMessage(tag.getName())
                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Tag.Companion.deleteTag(tag);
                        setResult(RESULT_OK);
                        loadTags();
                    }
                })
                .setNegativeButton(R.string.cancel, null).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_EDIT_TAG) {
            setResult(RESULT_OK);
            loadTags();
        }
    }

    @Override
    public String getLoggerTag() {
        return null;
    }
}
