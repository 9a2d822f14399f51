/*
 * Shows the text of the selected log file from the shared model. Each time the selection changes,
 * it reads the whole file as UTF-8 into one TextView.
 */
package se.telrivio.daemon_t230.activities.log;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.IOException;

import org.apache.commons.io.FileUtils;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.daemon_t230.R;

public class LogReaderFragment extends Fragment {
    private LogFileModel mModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModel = ViewModelUtils.installModel(getActivity(), LogFileModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_reader, container, false);
        TextView content = view.findViewById(R.id.log_content);

        // The activity is the lifecycle owner here, so the observer stays registered until the
        // activity is destroyed, not just the view. A null selection leaves the text unchanged,
        // and read errors are only printed.
        mModel.observeFileSelection(getActivity(), f -> {
            if (f != null) {
                try {
                    String data = FileUtils.readFileToString(f, "utf-8");
                    content.setText(data);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        return view;
    }
}
