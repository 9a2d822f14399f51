/*
 * Shows one day's connectivity log file, with controls to step a day back or forward, jump to
 * today or pick a date. currentDay holds the day shown, and each control updates it and calls
 * loadLogsFor. That method sets the date title and a missing-file message, then replaces the
 * message with the file's lines when the file exists. onResume reloads currentDay, so returning to
 * the screen keeps the chosen day.
 */
package se.telrivio.cronus.activities.logger;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.joda.time.DateTime;
import org.joda.time.Days;

import se.telrivio.cronus.R;
import se.telrivio.cronus.components.logging.ConnectivityLog;
import se.telrivio.cronus.util.logrotate.LogRotateUtil;

public class LoggerFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    Button btnPrevious;
    Button btnNext;
    ImageButton btnToday;
    ImageButton btnCalendar;

    TextView textViewDate;
    TextView textViewLogs;
    /**
     * Starts at the moment the fragment is created; previous and next move it by whole days from
     * there, keeping the time of day.
     */
    DateTime currentDay = DateTime.now();

    public static LoggerFragment newInstance() {
        return new LoggerFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_logger, container, false);

        btnPrevious = rootView.findViewById(R.id.button_logger_previous);
        btnPrevious.setOnClickListener(v -> loadPreviousLogFile());

        btnNext = rootView.findViewById(R.id.button_logger_next);
        btnNext.setOnClickListener(v -> loadNextLogFile());

        btnToday = rootView.findViewById(R.id.button_logger_today);
        btnToday.setOnClickListener(v -> loadTodayLogFile());

        btnCalendar = rootView.findViewById(R.id.button_logger_calendar);
        btnCalendar.setOnClickListener(v -> showDatePicker());

        textViewDate = rootView.findViewById(R.id.text_view_date);
        textViewLogs = rootView.findViewById(R.id.text_view_logger);
        return rootView;
    }

    private void loadLogsFor(final DateTime dateTime) {
        final String title = LogRotateUtil.getLogRotateTitle(dateTime);

        textViewDate.setText(title);
        // The missing-file text is set first, so it stays on screen when no file exists or reading
        // fails.
        textViewLogs.setText(R.string.missing_log_file_for_date);

        final String logsFile = ConnectivityLog.getLogFileFullPathForDay(dateTime);
        final File file = new File(logsFile);
        // Only a regular file is read; a missing path or a directory leaves the message in place.
        if (file.isFile()) {
            final StringBuilder out = new StringBuilder();
            BufferedReader reader;
            try {
                reader = new BufferedReader(new FileReader(file));
                String line = "";

                while ((line = reader.readLine()) != null) {
                    // readLine strips line endings, so a newline is added back after each line.
                    out.append(line).append('\n');
                }
                reader.close();

                textViewLogs.setText(out.toString());
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Loads the log for the current moment when the activity is created; onResume then loads
        // currentDay.
        loadLogsFor(DateTime.now());
    }

    @Override
    public void onResume() {
        super.onResume();
        loadLogsFor(currentDay);
    }

    private void loadPreviousLogFile() {
        // Joda handles month and year boundaries, so stepping back from the 1st of March reaches
        // the last day of February.
        currentDay = currentDay.minus(Days.days(1));
        loadLogsFor(currentDay);
    }

    private void loadNextLogFile() {
        currentDay = currentDay.plus(Days.days(1));
        loadLogsFor(currentDay);
    }

    private void loadTodayLogFile() {
        currentDay = DateTime.now();
        loadLogsFor(currentDay);
    }

    private void showDatePicker() {
        // The picker always opens on today's date, not on currentDay.
        final DateTime dt = DateTime.now();

        // DatePickerDialog months are zero-based, Joda months are one-based
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, dt.getYear(), dt.getMonthOfYear() - 1, dt.getDayOfMonth());
        datePickerDialog.show();
    }

    @Override
    public void onDateSet(final DatePicker view, final int year, final int month, final int dayOfMonth) {
        // Adds one to the month, so a picked March arrives as 2 and becomes 3, and the time is set
        // to midnight of that day.
        currentDay = new DateTime(year, month + 1, dayOfMonth, 0, 0, 0);
        loadLogsFor(currentDay);
    }
}
