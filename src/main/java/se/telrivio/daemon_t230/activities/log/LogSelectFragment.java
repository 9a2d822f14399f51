/*
 * Lists the log files from LogUtils and writes a tapped file into the shared selection model. The
 * adapter observes the same model and highlights the row whose file name matches the selection.
 * The list is read once each time the view is created, so files added later appear only after the
 * view is recreated; an empty list shows the empty-list view instead.
 */
package se.telrivio.daemon_t230.activities.log;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.List;

import se.telrivio.core.viewmodel.ViewModelUtils;
import se.telrivio.daemon_t230.R;
import se.telrivio.daemon_t230.log.LogUtils;

public class LogSelectFragment extends Fragment {
    private LogFileAdapter mAdapter;
    private LogFileModel mModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mModel = ViewModelUtils.installModel(getActivity(), LogFileModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_log_select, container, false);
        ListView lv = view.findViewById(R.id.log_list_view);

        mAdapter = new LogFileAdapter(LogUtils.listLogFiles());

        lv.setEmptyView(view.findViewById(R.id.empty_list_view));
        lv.setAdapter(mAdapter);
        // Tapping only updates the model; the highlight comes from the observer below, not from
        // this listener.
        lv.setOnItemClickListener((parent, v, position, id) -> {
            mModel.setSelectedFile((File) mAdapter.getItem(position));
        });

        // The fragment is the lifecycle owner. The current value, initially null, is delivered
        // when the fragment becomes active.
        mModel.observeFileSelection(this, f -> mAdapter.setSelectedFile(f));

        return view;
    }

    private static final class LogFileAdapter extends BaseAdapter {
        private final List<File> mFiles;
        private File mSelectedFile;

        /**
         * Keeps the given list as it is; item positions index straight into it.
         */
        LogFileAdapter(List<File> files) {
            mFiles = files;
        }

        public void setSelectedFile(File selectedFile) {
            mSelectedFile = selectedFile;
            // Invalidating redraws every row, so the old highlight is cleared and the new one
            // applied.
            notifyDataSetInvalidated();
        }

        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0; the click listener relies on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), android.R.layout.two_line_list_item, null);
            }

            File f = mFiles.get(position);
            TextView labelFileName = convertView.findViewById(android.R.id.text1);
            TextView labelFileSize = convertView.findViewById(android.R.id.text2);

            labelFileName.setText(f.getName());
            labelFileSize.setText(f.length() + " bytes");

            // The background is reset first because rows are recycled and may still carry another
            // file's highlight.
            convertView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), android.R.color.transparent));

            // Files are matched by name, not path, so two listed files with the same name would
            // both be highlighted.
            if (mSelectedFile != null && f.getName().equals(mSelectedFile.getName())) {
                convertView.setBackgroundColor(ContextCompat.getColor(parent.getContext(), R.color.telrivio_color_accent));
            }

            return convertView;
        }
    }
}
