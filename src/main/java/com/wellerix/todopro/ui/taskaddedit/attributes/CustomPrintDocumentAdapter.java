/*
 * Lays out and prints tasks and taskitos as a PDF through the Android print framework. onLayout
 * estimates the page count by wrapping each text at a fixed number of characters for its nesting
 * level and dividing the total lines by 36 per page. It then recreates the PrintedPdfDocument for
 * the new attributes and reports that count. onWrite draws each requested page with drawPage and
 * writes the document to the destination. drawPage walks every item for every page and uses
 * checkPageLines to draw only the lines numbered inside that page's window of 36, and cancelling
 * the layout or finishing the job closes the hosting activity.
 */
package com.wellerix.todopro.ui.taskaddedit.attributes;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.pdf.PrintedPdfDocument;

import androidx.fragment.app.FragmentActivity;

import com.wellerix.todopro.R;
import com.wellerix.todopro.data.model.TodoTask;
import com.wellerix.todopro.data.model.TodoTaskito;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

class CustomPrintDocumentAdapter extends PrintDocumentAdapter
{
    /**
     * Page count from the last onLayout; onWrite loops from 0 up to it, and the next layout
     * compares its new count against it to decide whether the document changed.
     */
    private int pageCount;
    private Activity activity;
    private Context context;
    /**
     * Recreated on every layout, and closed and set to null at the end of every write, including a
     * cancelled or failed one, so each onWrite starts from a fresh document.
     */
    private PrintedPdfDocument pdfDocument;
    /**
     * Kept from the last layout so onWrite can rebuild the document when a previous write has
     * already closed and cleared it.
     */
    private PrintAttributes printAttributes;
    private ArrayList<TodoTask> tasks = new ArrayList<>();
    private ArrayList<TodoTaskito> taskitos = new ArrayList<>();
    /**
     * Formats due dates as abbreviated weekday, month and day of month in the device's default
     * locale, for example "Tue Mar 4".
     */
    private final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM d", Locale.getDefault());
    /**
     * Characters per printed line for each nesting level: 62 for top-level items, 52 for items
     * under a task and 42 for checklist items under a subtask. A text of length L is counted as
     * ceil(L / limit) lines, so a 130-character top-level name takes ceil(130 / 62) = 3 lines.
     */
    private double symbolsInFirstRow = 62;
    private double symbolsInSecondRow = 52;
    private double symbolsInThirdRow = 42;

    // Constructor
    CustomPrintDocumentAdapter(Context context, FragmentActivity activity, ArrayList<TodoTask> tasks, ArrayList<TodoTaskito> taskitos)
    {
        // The activity supplies the resources for the checkbox bitmap and is finished when
        // printing ends or the layout is cancelled.
        this.activity = activity;
        this.tasks = tasks;
        this.taskitos = taskitos;
        this.context = context;
    }

    // Called by the system when there's a layout change.
    @Override
    public void onLayout(PrintAttributes oldAttributes,
                         PrintAttributes newAttributes,
                         CancellationSignal cancelationSignal,
                         LayoutResultCallback callback,
                         Bundle metadata)
    {
        // A cancelled layout reports the cancellation to the framework and also closes the hosting
        // activity, so backing out of the print preview leaves the screen.
        cancelationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                callback.onLayoutCancelled();
                activity.finish();
            }
        });

        // Compute the expected number of printed pages.
        int pages = calculatePageCount();

        // Create a PdfDocument with the newAttributes.
        if (pdfDocument != null) {
            // The previous document is closed before it is replaced so it does not stay open
            // alongside the new one.
            pdfDocument.close();
        }
        // These attributes are saved before the document is rebuilt, because onWrite needs them to
        // recreate the document after the previous write closed it.
        printAttributes = newAttributes;
        pdfDocument = new PrintedPdfDocument(context, newAttributes);

        // The layout changed if the number of pages differs.
        boolean documentChanged = pages != pageCount;
        // On the first layout pageCount is still 0, so any content gives documentChanged = true. A
        // later layout with the same items yields the same count, because the count depends only
        // on text lengths and not on the paper size.
        pageCount = pages;

        // Notifies the system that the job is finished.
        PrintDocumentInfo info = new PrintDocumentInfo.Builder("print_output.pdf")
                .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
                .setPageCount(pageCount).build();
                // Reports the page count and whether it differs from the previous layout.
                callback.onLayoutFinished(info, documentChanged);
    }

    // Method to calculate the number of lines taken from Tasks or taskitos and separate this text into pages
    private int calculatePageCount()
    {
        // Counts logical lines with the same per-level limits that drawPage uses, then converts
        // them to pages. The count depends only on the task and taskito data, not on the print
        // attributes.
        int countOfPages = 0;
        int countOfLines = 0;

        // We specify how many text lines will fit on each page
        int lines = 36;

        // If contains tasks
        if(!this.tasks.isEmpty())
        {
            // For each task
            for (TodoTask t: tasks)
            {
                // If the task name takes more than one line, count all of its lines
                if (t.name.length() > 42)
                {
                    // The threshold is 42, but the divisor is 62, so a 50-character name counts
                    // ceil(50 / 62) = 1 line, the same as the else branch. A 130-character name
                    // counts 3 lines.
                    double maxLengthLine = t.name.length();
                    double MaxSymbols = this.symbolsInFirstRow;
                    double result = maxLengthLine / MaxSymbols;
                    countOfLines = countOfLines + (int) Math.ceil(result);
                }
                else
                {
                    // Add one line to count for the task name
                    countOfLines++;
                }

                // If the task note takes more than one line, count all of its lines
                if (t.note != null && t.note.length() > 0)
                {
                    // Empty or null notes add no lines; a note of up to 62 characters adds one,
                    // and a 100-character note adds ceil(100 / 62) = 2.
                    if (t.note.length() > 62)
                    {
                        double maxLengthLine = t.note.length();
                        double MaxSymbols = this.symbolsInFirstRow;
                        double result = maxLengthLine / MaxSymbols;
                        countOfLines = countOfLines + (int) Math.ceil(result);
                    } else
                    {
                        // Add one line to count for the note
                        countOfLines++;
                    }
                }

                TodoTask[] tasksForTasks;

                // If it is a project
                if (t.isProject() && t.child_count > 0)
                {
                    // Subtasks are only looked up for projects that report at least one child. A
                    // null result adds no lines.
                    tasksForTasks = TodoTask.subTasksArrayForParentTaskID(t.task_id, true, 2, false);

                    if (tasksForTasks != null)
                    {
                        // For each task
                        for (TodoTask tt : tasksForTasks)
                        {
                            // If the subtask name takes more than one line, count all of its lines
                            if (tt.name.length() > 52)
                            {
                                // Subtask text wraps at 52 characters, so a 110-character subtask
                                // name counts ceil(110 / 52) = 3 lines.
                                double maxLengthLine = tt.name.length();
                                double MaxSymbols = this.symbolsInSecondRow;
                                double result = maxLengthLine / MaxSymbols;
                                countOfLines = countOfLines + (int) Math.ceil(result);
                            } else
                            {
                                // Add one line to count for the subtask name
                                countOfLines++;
                            }

                            // If the subtask note takes more than one line, count all of its lines
                            if (tt.note != null && tt.note.length() > 0)
                            {
                                if (tt.note.length() > 52)
                                {
                                    double maxLengthLine = tt.note.length();
                                    double MaxSymbols = this.symbolsInSecondRow;
                                    double result = maxLengthLine / MaxSymbols;
                                    countOfLines = countOfLines + (int) Math.ceil(result);
                                } else
                                {
                                    // Add one line to count for the note
                                    countOfLines++;
                                }
                            }

                            TodoTaskito[] tasksForTaskito;

                            // If it is checklist
                            if (tt.isChecklist() && tt.child_count > 0)
                            {
                                // Find all taskitos of this checklist
                                tasksForTaskito = TodoTaskito.getTaskitosForParentTaskID(tt.task_id, true);

                                if (tasksForTaskito != null)
                                {
                                    // Inside this loop the name tasks refers to the taskito, not
                                    // to the tasks field.
                                    for (TodoTaskito tasks : tasksForTaskito)
                                    {
                                        // If the taskito name takes more than one line, count all of its lines
                                        if (tasks.name.length() > 42)
                                        {
                                            // Checklist items under a subtask wrap at 42
                                            // characters, so a 90-character item counts ceil(90 /
                                            // 42) = 3 lines.
                                            double maxLengthLine = tasks.name.length();
                                            double MaxSymbols = this.symbolsInThirdRow;
                                            double result = maxLengthLine / MaxSymbols;
                                            countOfLines = countOfLines + (int) Math.ceil(result);
                                        } else
                                        {
                                            // Add one line to count for the taskito name
                                            countOfLines++;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else if (t.isChecklist() && t.child_count > 0)    // If it is checklist
                {
                    TodoTaskito[] tasksForTaskito;
                    // Checklist items directly under a top-level task sit one level deep and wrap
                    // at 52 characters, like subtasks.
                    tasksForTaskito = TodoTaskito.getTaskitosForParentTaskID(t.task_id, true);

                    if (tasksForTaskito != null)
                    {
                        for (TodoTaskito tasks : tasksForTaskito)
                        {
                            // If the taskito name takes more than one line, count all of its lines
                            if (tasks.name.length() > 52)
                            {
                                double maxLengthLine = tasks.name.length();
                                double MaxSymbols = this.symbolsInSecondRow;
                                double result = maxLengthLine / MaxSymbols;
                                countOfLines = countOfLines + (int) Math.ceil(result);
                            } else
                            {
                                // Add one line to count for the taskito name
                                countOfLines++;
                            }
                        }
                    }
                }
            }
        }
        // else if contains taskitos
        else if(!taskitos.isEmpty())
        {
            // Cycle for all taskitos
            for (TodoTaskito t : taskitos)
            {
                // The taskito list is counted only when the task list is empty, and its names wrap
                // at 62 characters.
                if(t.name.length() > 62)
                {
                    double maxLengthLine = t.name.length();
                    double MaxSymbols    = this.symbolsInFirstRow;
                    double result = maxLengthLine / MaxSymbols;

                    countOfLines = countOfLines + (int) Math.ceil(result);
                }
                else
                {
                    countOfLines++;
                }
            }
        }

        // Pages are ceil(lines / 36): 36 lines give 1 page, 37 give 2, and no lines give 0 pages.
        double countOfLinesDouble = countOfLines;
        double maxLines = lines;
        double division = countOfLinesDouble/maxLines;

        countOfPages = (int) Math.ceil(division);

        return countOfPages;
    }

    /**
     * Called once the print job is done with the adapter; finishing the activity closes the screen
     * that started printing.
     */
    @Override
    public void onFinish() {
        super.onFinish();

        activity.finish();
    }

    // Called by the system when a page is to be written to a file.
    // This method is responsible for printing
    @Override
    public void onWrite(PageRange[] pages,
                        ParcelFileDescriptor destination,
                        CancellationSignal cancellationSignal,
                        WriteResultCallback callback) {

        // A previous write closes the document and clears the field, so a write with no layout in
        // between rebuilds it from the saved attributes.
        if (pdfDocument == null) {
            pdfDocument = new PrintedPdfDocument(context, printAttributes);
        }

        // Start page
        for (int i = 0; i < pageCount; i++) {
            // Pages outside the requested ranges are never started. A started page keeps its
            // absolute index i, so drawPage can compute which line numbers belong to it.
            if (containsPage(pages, i)) {
                PdfDocument.Page page = pdfDocument.startPage(i);

                // Check for cancellation.
                if (cancellationSignal.isCanceled()) {
                    // Cancellation is checked after a page has been started. The document is
                    // closed and cleared so a later write starts over.
                    callback.onWriteCancelled();
                    pdfDocument.close();
                    pdfDocument = null;
                    return;
                }

                // Draw page content for printing.
                drawPage(page.getCanvas(),i);

                // Finish the page.
                pdfDocument.finishPage(page);
            }
        }

        // Write pdf document to a destination.
        try {
            // Every page that was started has been finished by this point. The finally block
            // closes and clears the document whether the write succeeds or throws.
            pdfDocument.writeTo(new FileOutputStream(destination.getFileDescriptor()));
        } catch (IOException e) {
            callback.onWriteFailed(e.toString());
            return;
        } finally {
            pdfDocument.close();
            pdfDocument = null;
        }

        // Signal the framework that the requested pages have been written.
        PageRange[] writtenPages = pages;
        // Reports back exactly the ranges that were requested.
        callback.onWriteFinished(writtenPages);
    }

    // boolean indicating if the array of input page ranges includes a particular page index
    private boolean containsPage(PageRange[] pageRanges, int page)
    {
        // Every range is checked; a page counts as included when its index lies inside
        // the inclusive start..end bounds of any range.
        for (PageRange range : pageRanges)
        {
            // For example, the ranges 0..1 and 4..4 include pages 0, 1 and 4, but not page 2.
            if (range.getStart() <= page && range.getEnd() >= page)
                return true;
        }

        return false;
    }

    private void drawPage(Canvas canvas, int pageNumber)
    {
        int pageToLineEnd;
        int pageToLineStart = 0;
        pageToLineEnd = (pageNumber+1) * 36;

        if(pageToLineEnd >= 36)
        {
            pageToLineStart = (pageToLineEnd - 36);
        }

        // lineCount numbers logical lines from 1 across the whole document and advances for every
        // line, drawn or not, so every page sees the same numbering. currentLine is the y position
        // on this page; it starts at 40 and moves down 20 only when a line is actually drawn.
        int lineCount = 1;
        int currentLine = 40;

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(10);

        // The checkbox icon is scaled to 10×10 and drawn 9 units above the text baseline, so it
        // sits beside the line's text.
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_check_recktangle);
        bitmap = Bitmap.createScaledBitmap(bitmap, 10, 10, true);

        // If contains tasks
        if(!this.tasks.isEmpty())
        {
            // Each task draws a checkbox at x=50 and its due date, or "No date", at x=400 on the
            // row of its first name line, then its name at x=70, its note, and then its subtasks
            // or checklist items.
            for (TodoTask t : tasks)
            {
                // Print the check box of the task onto the page
                if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                {
                    // The checkbox and date are tested against the current lineCount, which is
                    // still the task's first name line, so they appear only on the page where the
                    // name starts.
                    canvas.drawBitmap(bitmap,50, currentLine - 9, paint);
                }
                if (t.due_date != null)
                {
                    // Print date on the page
                    if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                    {
                        canvas.drawText(simpleDateFormat.format(t.due_date), 400, currentLine, paint);
                    }
                }
                else
                {
                    if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                    {
                        String dateUnspecified = "No date";
                        canvas.drawText(dateUnspecified, 400, currentLine, paint);
                    }
                }

                // If the length of the task name is more than one line, print text of the task name onto the page
                if (t.name.length() > 62)
                {
                    // min and max are substring bounds for 61-character segments. For a
                    // 130-character name, Lins = ceil(130 / 62) = 3 and the segments are [0,61),
                    // [61,122) and [122,130).
                    int Lins;
                    int max  = 61;
                    int min  = 0;
                    String taskName = t.name;
                    double maxLengthLine = t.name.length();
                    double MaxSymbols = this.symbolsInFirstRow;
                    double result = maxLengthLine/MaxSymbols;

                    Lins = (int) Math.ceil(result);

                    for(int i = 0; i < Lins; i++)
                    {
                        if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                        {
                            canvas.drawText(taskName.substring(min, max), 70, currentLine, paint);
                            currentLine = currentLine + 20;

                        }

                        // Before the last pass, max is set to the string's length so the final
                        // segment ends at the end of the text instead of at min + 61.
                        if(i == (Lins - 2))
                        {
                            max = taskName.length();
                        }
                        else
                        {
                            max = max + 61;
                        }

                        min = min + 61;
                        // The line number advances even when the segment falls on another page,
                        // which keeps later lines in step with calculatePageCount's numbering.
                        lineCount++;
                    }
                }
                else
                {
                    if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                    {
                        canvas.drawText(t.name, 70, currentLine, paint);
                        currentLine = currentLine + 20;
                    }

                    lineCount++;
                }
                if (t.note != null && t.note.length() > 0)
                {
                    // Notes are drawn like names at x=70 but without a checkbox or date. A null or
                    // empty note takes no line.
                    if (t.note.length() > 62)
                    {
                        int Lins;
                        int max  = 61;
                        int min  = 0;
                        String taskNote = t.note;
                        double maxLengthLine = t.note.length();
                        double MaxSymbols = this.symbolsInFirstRow;
                        double result = maxLengthLine/MaxSymbols;

                        Lins = (int) Math.ceil(result);

                        for(int i = 0; i < Lins; i++)
                        {
                            if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                            {
                                canvas.drawText(taskNote.substring(min, max), 70, currentLine, paint);
                                currentLine = currentLine + 20;
                            }

                            if(i == (Lins - 2))
                            {
                                max = taskNote.length();
                            }
                            else
                            {
                                max = max + 61;
                            }

                            min = min + 61;
                            lineCount++;
                        }
                    }
                    else
                    {
                        if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                        {
                            canvas.drawText(t.note, 70, currentLine, paint);
                            currentLine = currentLine + 20;
                        }

                        lineCount++;
                    }
                }

                TodoTask[] tasksForTasks;

                if (t.isProject() && t.child_count > 0)
                {
                    // Subtasks are indented one level: checkbox at x=90, date at x=400 and name at
                    // x=110.
                    tasksForTasks = TodoTask.subTasksArrayForParentTaskID(t.task_id, true, 2, false);

                    for (TodoTask tt : tasksForTasks)
                    {
                        if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                        {
                            canvas.drawBitmap(bitmap,90, currentLine - 9, paint);
                        }
                        if (tt.due_date != null)
                        {
                            if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                            {
                                canvas.drawText(simpleDateFormat.format(tt.due_date), 400, currentLine, paint);
                            }
                        }
                        else
                        {
                            if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                            {
                                String dateUnspecified = "No date";
                                canvas.drawText(dateUnspecified, 400, currentLine, paint);
                            }
                        }
                        // Subtask names are cut into 51-character segments. A 110-character name
                        // gives Lins = ceil(110 / 52) = 3 and segments [0,51), [51,102) and
                        // [102,110).
                        if (tt.name.length() > 52)
                        {
                            int Lins;
                            int max  = 51;
                            int min  = 0;
                            String subTaskName = tt.name;
                            double maxLengthLine = tt.name.length();
                            double MaxSymbols = this.symbolsInSecondRow;
                            double result = maxLengthLine/MaxSymbols;

                            Lins = (int) Math.ceil(result);

                            for(int i = 0; i < Lins; i++)
                            {
                                if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                                {
                                    canvas.drawText(subTaskName.substring(min, max),110, currentLine, paint);
                                    currentLine = currentLine + 20;
                                }

                                if(i == (Lins - 2))
                                {
                                    max = subTaskName.length();
                                }
                                else
                                {
                                    max = max + 51;
                                }

                                min = min + 51;
                                lineCount++;
                            }
                        }
                        else
                        {
                            if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                            {
                                canvas.drawText(tt.name, 110, currentLine, paint);
                                currentLine = currentLine + 20;
                            }
                            lineCount++;

                        }
                        if (tt.note != null && tt.note.length() > 0)
                        {
                            // Subtask notes use the same 51-character segments and the same line
                            // numbering as subtask names.
                            if (tt.note.length() > 52)
                            {
                                int Lins;
                                int max  = 51;
                                int min  = 0;
                                String subtaskNote = tt.note;
                                double maxLengthLine = tt.note.length();
                                double MaxSymbols = this.symbolsInSecondRow;
                                double result = maxLengthLine/MaxSymbols;

                                Lins = (int) Math.ceil(result);

                                for(int i = 0; i < Lins; i++)
                                {
                                    if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                                    {
                                        canvas.drawText(subtaskNote.substring(min, max),70, currentLine, paint);
                                        currentLine = currentLine + 20;
                                    }

                                    if(i == (Lins - 2))
                                    {
                                        max = subtaskNote.length();
                                    }
                                    else
                                    {
                                        max = max + 51;
                                    }

                                    min = min + 51;
                                    lineCount++;
                                }
                            }
                            else
                            {
                                if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                                {
                                    canvas.drawText(tt.note, 110, currentLine, paint);
                                    currentLine = currentLine + 20;
                                }

                                lineCount++;
                            }
                        }
                        TodoTaskito[] tasksForTaskito;

                        if (tt.isChecklist() && tt.child_count > 0)
                        {
                            // Checklist items under a subtask are indented two levels: checkbox at
                            // x=130, with text cut into 41-character segments.
                            tasksForTaskito = TodoTaskito.getTaskitosForParentTaskID(tt.task_id, true);

                            for (TodoTaskito tasks : tasksForTaskito)
                            {
                                if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                                {
                                    canvas.drawBitmap(bitmap,130, currentLine - 9, paint);
                                }
                                if (tasks.name.length() > 42)
                                {
                                    int Lins;
                                    int max2  = 41;
                                    int min2  = 0;
                                    String taskitoName = tasks.name;
                                    double maxLengthLine = tasks.name.length();
                                    double MaxSymbols = this.symbolsInThirdRow;
                                    double result = maxLengthLine/MaxSymbols;

                                    // A 90-character item gives Lins = ceil(90 / 42) = 3 and
                                    // segments [0,41), [41,82) and [82,90).
                                    Lins = (int) Math.ceil(result);

                                    for(int i = 0; i < Lins; i++)
                                    {
                                        if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                                        {
                                            canvas.drawText(taskitoName.substring(min2, max2), 110, currentLine, paint);
                                            currentLine = currentLine + 20;
                                        }

                                        if(i == (Lins - 2))
                                        {
                                            max2 = taskitoName.length();
                                        }
                                        else
                                        {
                                            max2 = max2 + 41;
                                        }

                                        min2 = min2 + 41;
                                        lineCount++;
                                    }
                                }
                                else
                                {
                                    if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                                    {
                                        canvas.drawText(tasks.name, 150, currentLine, paint);
                                        currentLine = currentLine + 20;
                                    }

                                    lineCount++;
                                }
                            }
                        }
                    }

                }
                else if (t.isChecklist() && t.child_count > 0)
                {
                    TodoTaskito[] tasksForTaskito;

                    // Checklist items directly under a task get a checkbox at x=90 and text at
                    // x=110, cut into 51-character segments like subtasks.
                    tasksForTaskito = TodoTaskito.getTaskitosForParentTaskID(t.task_id, true);

                    for (TodoTaskito tasks : tasksForTaskito)
                    {
                        if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                        {
                            canvas.drawBitmap(bitmap,90, currentLine - 9, paint);
                        }
                        if (tasks.name.length() > 52)
                        {
                            int Lins;
                            int max  = 51;
                            int min  = 0;
                            String taskitoName = tasks.name;
                            double maxLengthLine = tasks.name.length();
                            double MaxSymbols = this.symbolsInSecondRow;
                            double result = maxLengthLine/MaxSymbols;

                            Lins = (int) Math.ceil(result);

                            for(int i = 0; i < Lins; i++)
                            {
                                if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                                {
                                    canvas.drawText(taskitoName.substring(min, max),110, currentLine, paint);
                                    currentLine = currentLine + 20;

                                }

                                if(i == (Lins - 2))
                                {
                                    max = taskitoName.length();
                                }
                                else
                                {
                                    max = max + 51;
                                }

                                min = min + 51;
                                lineCount++;
                            }
                        }

                        else
                        {
                            if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                            {
                                canvas.drawText(tasks.name,110, currentLine, paint);
                                currentLine = currentLine + 20;
                            }

                            lineCount++;
                        }
                    }
                }
            }
        }
        // If contains taskitos
        if(!this.taskitos.isEmpty())
        {
            // Taskitos are drawn after any tasks, continuing the same line numbering. Each gets a
            // checkbox at x=50.
            for (TodoTaskito t : taskitos)
            {
                if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                {
                    canvas.drawBitmap(bitmap,50, currentLine - 9, paint);
                }

                if(t.name.length() > 62)
                {
                    // The bounds step the same way as in the task loops: a 130-character name
                    // gives the segments [0,61), [61,122) and [122,130).
                    int Lins;
                    int max  = 61;
                    int min  = 0;
                    String taskName = t.name;
                    double maxLengthLine = t.name.length();
                    double MaxSymbols = this.symbolsInFirstRow;
                    double result = maxLengthLine/MaxSymbols;

                    Lins = (int) Math.ceil(result);

                    for(int i = 0; i < Lins; i++)
                    {
                        if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                        {
                            canvas.drawText(taskName.substring(min, max), 70, currentLine, paint);
                            currentLine = currentLine + 20;
                        }

                        // The next segment starts where this one ended
                        min = max;

                        if(i == (Lins - 2))
                        {
                            max = taskName.length();
                        }
                        else
                        {
                            max = max + 61;
                        }

                        lineCount++;
                    }
                }
                else
                {
                    if(checkPageLines(lineCount, pageToLineEnd, pageToLineStart))
                    {
                        canvas.drawText(t.name, 110, currentLine, paint);
                        currentLine = currentLine + 20;
                    }

                    lineCount++;
                }
            }
        }
    }

    // Method to check position of the line
    private boolean checkPageLines(int line, int pageToLineEnd, int pageToLineStart)
    {
        if(line > pageToLineStart && line <= pageToLineEnd)
            return true;

        return false;
    }
}
