/*
 * Lets the user browse external storage and pick a file, whose absolute path is saved to SPUser
 * before the screen closes. A Model tracks home, current and previous directories; clicks, back
 * and refresh change the current directory, then call onContentChanged on the loader with id 9,
 * whose loadInBackground lists whatever directory is current at that moment. onLoadFinished swaps
 * that listing into the FolderAdapter. The same id 9 ties initLoader, restartLoader in onResume
 * and destroyLoader in onDestroy together.
 */
package com.torlanor.app.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.torlanor.app.Model;
import com.torlanor.app.R;
import com.torlanor.app.adapter.FolderAdapter;
import com.torlanor.app.preference.SPUser;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class FileManagerActivity extends AppCompatActivity implements View.OnClickListener, androidx.loader.app.LoaderManager.LoaderCallbacks<List<File>> {


    private Context context;
    private Model model;
    /**
     * Set when no loader existed after initLoader, so onResume restarts loader 9 once and then
     * clears it.
     */
    private boolean loader;
    private FolderAdapter adapter;
    private List<File> data;
    private androidx.loader.content.AsyncTaskLoader<List<File>> fileLoader;


    private final void initial() {
        ListView listView = findViewById(R.id.list_view);
        adapter = new FolderAdapter(context, R.layout.inflate_folder_list_item, data);
        listView.setAdapter(adapter);
        // initLoader calls onCreateLoader when no loader 9 exists yet, and that is what assigns
        // fileLoader before the null check below.
        getSupportLoaderManager().initLoader(9, null, FileManagerActivity.this);
        if (fileLoader != null){
            // The anonymous loader does not override onStartLoading, so nothing is listed until
            // forceLoad is called here.
            fileLoader.forceLoad();
        }else {
            loader = true;
        }

        findViewById(R.id.img_back_).setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);
        findViewById(R.id.img_refresh).setOnClickListener(this);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = adapter.getItem(position);
                if (file.isDirectory()) {
                    // Remembers the directory being left so back can return to it, then moves into
                    // the tapped folder.
                    model.setPreviousDirectory(model.getCurrentDirectory());
                    model.setCurrentDirectory(file);
                    // onContentChanged triggers a fresh load of the new current directory while
                    // the loader is started.
                    if (fileLoader.isStarted()) {
                        fileLoader.onContentChanged();
                    }
                } else {
                    // A tapped file is handed back through preferences: the flag marks that the
                    // path came from this screen, and file_path holds its absolute path.
                    SPUser.setBooleanValue(context, "from_file_manager", true);
                    SPUser.setString(context, "file_path", file.getAbsolutePath());
                    finish();
                    overridePendingTransition(0, 0);
                    Log.e("file", file.getAbsolutePath());
                }
            }
        });

    }

    private final void refreshPressed() {
        // Refresh always returns to the home directory rather than reloading the current one.
        model.setCurrentDirectory(model.getHomeDirectory());
        fileLoader.onContentChanged();
    }


    private final void updateAdapter(List<File> list) {

        // Clearing before adding makes the list show exactly the new listing, with no entries left
        // from the previous directory.
        adapter.clear();
        adapter.addAll(list);
        adapter.notifyDataSetChanged();

    }

    @Override
    public void onBackPressed() {

        // If the BackPressed Button Is Pressed Then This Method is Called

        if (model.hasPreviousDirectory()) {
            // Set Current Directory To Previous Directory If Previos Directory Is Present
            model.setCurrentDirectory(model.getPreviousDirectory());
            fileLoader.onContentChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // img_back_ closes the screen at once, while img_back walks up through onBackPressed
            // and closes only when no previous directory remains.
            case R.id.img_back_:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.img_back:
                onBackPressed();
                break;

            case R.id.img_refresh:
                refreshPressed();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        data = new ArrayList<>();
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // If The Media is Mounted Then get The External Storage Directory and Create A New Model
            model = new Model(context, Environment.getExternalStorageDirectory());
        }

        // Set The Layout
        setContentView(R.layout.activity_file_manager);
        // find View By Id
        initial();

    }

    @SuppressLint("StaticFieldLeak")
    @Override
    public androidx.loader.content.Loader<List<File>> onCreateLoader(int id, Bundle bundle) {


        fileLoader = (new androidx.loader.content.AsyncTaskLoader<List<File>>(context) {
            @Override
            public List<File> loadInBackground() {
                // Runs off the main thread and reads the current directory at load time, so
                // whatever was set before onContentChanged decides what gets listed.
                return model.getAllFiles(model.getCurrentDirectory());
            }
        });

        return fileLoader;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getSupportLoaderManager().destroyLoader(9);
    }

    @Override
    public void onLoadFinished(androidx.loader.content.Loader<List<File>> loader, List<File> data) {
        this.data = data;
        updateAdapter(data);
    }

    @Override
    public void onLoaderReset(androidx.loader.content.Loader<List<File>> loader) {
    }

    @Override
    public void onResume() {
        super.onResume();
        if (loader) {
            getSupportLoaderManager().restartLoader(9, null, this);
            loader = false;
        }
    }
}
