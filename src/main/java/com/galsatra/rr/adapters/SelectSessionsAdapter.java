/*
 * Shows ten saved-session slots and, depending on the operation string, either loads the tapped
 * slot's session or saves the current test into it. A save writes a serialized Session object to
 * "session<slot>.dat" in a folder named after the package on external storage. It then records the
 * question count and an HTML label for the slot in the "SAVED_SESSION" preferences and asks the
 * activity to reload its list. A load reads that file back through an ObjectInputStream limited to
 * a small set of classes. Then it copies the questions, test id and chapters into
 * RRApplication.mUserTest and opens QuestionActivity at the saved question.
 */
package com.galsatra.rr.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsatra.aircards.R;
import com.galsatra.rr.activities.QuestionActivity;
import com.galsatra.rr.activities.SavedSessionActivity;
import com.galsatra.rr.aplication.RRApplication;
import com.galsatra.rr.database.DatabaseHelper;
import com.galsatra.rr.models.Chapter;
import com.galsatra.rr.models.Question;
import com.galsatra.rr.utils.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Date;

public class SelectSessionsAdapter extends BaseAdapter {

    private SavedSessionActivity mContext;
    private String[] mSession;
    private SharedPreferences preferences;
    private String mOperationSession;
    private SharedPreferences.Editor editor;
    private DatabaseHelper mDatabaseHelper;

    private static LayoutInflater mInflater;

    public SelectSessionsAdapter(SavedSessionActivity context,
                                 String[] items, int[] sessionCount, String operationSession) {
        mContext = context;
        mSession = items;
        mOperationSession = operationSession;
        mInflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mDatabaseHelper = new DatabaseHelper(mContext);
    }

    @Override
    public int getCount() {
        // The row count is fixed at ten, so the items array passed in must have at least ten
        // entries or getView will index past its end.
        return 10;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public TextView text;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, and convertView is never reused.
        final LinearLayout l = (LinearLayout) mInflater.inflate(
                R.layout.select_saved_session_item, null);
        TextView text = (TextView) l.findViewById(R.id.sessionInfo);
        l.setOnClickListener(selectSession);
        // The view id holds the slot number, which selectSession passes to the load and save
        // methods.
        l.setId(position);
        // Labels are HTML, such as the bold and small markup that writeSession builds.
        text.setText(Html.fromHtml(mSession[position]));
        return l;
    }

    View.OnClickListener selectSession = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // Both checks ignore case, and an operation matching neither leaves the tap with no
            // effect.
            if (mOperationSession.equalsIgnoreCase("read"))
                gotoNewSession(id);
            if (mOperationSession.equalsIgnoreCase("write")) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(
                        mContext);
                TextView text = (TextView) v.findViewById(R.id.sessionInfo);

                // The positive button is labelled "No" and only dismisses the dialog; the negative
                // button labelled "Yes" performs the save.
                builder.setMessage("Do you want to save the session?")
                        .setCancelable(false)
                        .setPositiveButton("No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int which) {
                                        dialog.cancel();
                                    }
                                })
                        .setNegativeButton("Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        writeSession(id);
                                    }
                                });
                final AlertDialog alert = builder.create();
                alert.show();

            }
        }

    };

    private void writeSession(int id) {
        // The "sessionCount" preference is always set to 1 here and committed before the file save
        // is even attempted.
        int savedSessionCount = 1;
        preferences = mContext.getSharedPreferences("SAVED_SESSION",
                Context.MODE_PRIVATE);
        editor = preferences.edit();
        CharSequence formattedDate = DateFormat.format("yyyy-MM-dd hh:mm a",
                new Date().getTime());
        editor.putInt("sessionCount", savedSessionCount);
        editor.commit();

        // If the file could not be written, the slot label is left unchanged and the list is not
        // reloaded.
        if (!saveSession(id))
            return;
        int testId = RRApplication.mUserTest.getSelectedTestID();
        String testName = mDatabaseHelper.fetchTestNameWithID(testId);
        // For a test named Basics with 25 questions the label becomes "<b>Basics<br/>25
        // questions</b><br/><small>" followed by the formatted date and "</small>".
        String s = "<b>" + testName + "<br/>"
                + RRApplication.mUserTest.getQuestions().length
                + " questions</b><br/><small>" + formattedDate
                + "</small>";
        // saveSession has replaced the editor field with a new editor on the same "SAVED_SESSION"
        // file, so this write goes through that editor.
        editor.putString("sessionName" + id, s);
        editor.commit();
        mContext.ReloadSessionList();
    }

    /**
     * Returns true only when the folder is writable and the whole object was serialized. Any
     * exception is logged, the stream is closed, and the method returns false.
     */
    boolean saveSession(int i) {
        FileOutputStream fOut = null;
        try {

            // The folder is created if absent; mkdir failing is not checked here, and canWrite
            // below then decides the outcome.
            File myFile = new File(Environment.getExternalStorageDirectory()
                    + "/" + mContext.getPackageName());
            if (!myFile.exists())
                myFile.mkdir();

            if (myFile.canWrite()) {

                // Each slot has its own file, so saving to slot 3 overwrites "session3.dat"
                // without touching the other slots.
                myFile = new File(myFile, "session" + i + ".dat");

                fOut = new FileOutputStream(myFile);
                final Session newSession = new Session();
                newSession.setQuestions(RRApplication.mUserTest.getQuestions());
                newSession.setChapters(RRApplication.mUserTest
                        .getSelectedChapters());
                newSession.setTestId(RRApplication.mUserTest.getSelectedTestID());
                newSession.setCurrentQuestion(RRApplication.mUserTest
                        .getCurrentQuestion());
                // The date uses a 12-hour clock with an AM/PM marker, the same pattern as the
                // label built in writeSession.
                newSession.setSessionDate(DateFormat.format("yyyy-MM-dd hh:mm a",
                        new Date().getTime()).toString());

                ObjectOutputStream os = new ObjectOutputStream(fOut);
                os.writeObject(newSession);
                os.flush();
                os.close();

                preferences = mContext.getSharedPreferences("SAVED_SESSION",
                        Context.MODE_PRIVATE);
                editor = preferences.edit();
                // The question count is stored per slot, under "questionsLength" followed by the
                // slot number.
                editor.putInt("questionsLength" + i,
                        RRApplication.mUserTest.getQuestions().length);
                editor.commit();
                return true;
            }
        } catch (Exception e) {
            Log.e("TAG",
                    "Could not write file " + e.getMessage());
            try {
                if (fOut != null)
                    fOut.close();
            } catch (IOException ex) {
            }
        }
        return false;
    }

    /**
     * Does nothing if the file cannot be loaded or any of its fields holds the unset value (-1 or
     * null), so a partly filled session never replaces the current test.
     */
    private void gotoNewSession(int i) {
        Session openedSession = loadSession(i);
        if (openedSession == null)
            return;

        int testId = openedSession.getTestId();
        int currentQuestion = openedSession.getCurrentQuestion();
        Chapter[] selectedChapters = openedSession.getChapters();
        Question[] questions = openedSession.getQuestions();

        if (testId != -1 && currentQuestion != -1
                && selectedChapters != null && questions != null) {

            RRApplication.mUserTest.setQuestions(questions);
            RRApplication.mUserTest.setSelectedTestID(testId);

            // The existing chapter list is cleared and refilled in place, not replaced with a new
            // list.
            RRApplication.mUserTest.mSelectedChapters.clear();

            for (int ind = 0; ind < selectedChapters.length; ind++)
                RRApplication.mUserTest.mSelectedChapters
                        .add(selectedChapters[ind]);
            Intent intent = new Intent(mContext, QuestionActivity.class);
            // The saved question index travels as an intent extra, and nothing here writes it into
            // mUserTest.
            intent.putExtra("currentQuestion", currentQuestion);
            intent.putExtra("fromQuestionList", true);
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            mContext.startActivity(intent);

        }
    }

    /**
     * Returns null when the folder cannot be read, the file is missing, or reading fails; the
     * stream is closed on the failure path.
     */
    private Session loadSession(int i) {
        FileInputStream fIn = null;
        try {

            File myFile = new File(Environment.getExternalStorageDirectory()
                    + "/" + mContext.getPackageName());
            if (myFile.canRead()) {

                myFile = new File(myFile, "session" + i + ".dat");

                fIn = new FileInputStream(myFile);
                ObjectInputStream is = new ObjectInputStream(fIn) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc)
                            throws IOException, ClassNotFoundException {
                        // Every class named in the stream is checked by isSessionClass before it
                        // is loaded, and the first unexpected name aborts the read, which makes
                        // this method return null.
                        if (!isSessionClass(desc.getName()))
                            throw new InvalidClassException(desc.getName(),
                                    "Unexpected class in session file");
                        return super.resolveClass(desc);
                    }

                    @Override
                    protected Class<?> resolveProxyClass(String[] interfaces)
                            throws IOException, ClassNotFoundException {
                        // Proxy classes are refused outright, whatever interfaces they list.
                        throw new InvalidClassException(
                                "Unexpected proxy class in session file");
                    }
                };
                Session savedSession = (Session) is.readObject();
                is.close();
                return savedSession;
            }

        } catch (Exception e) {
            try {
                if (fIn != null)
                    fIn.close();
            } catch (IOException ex) {
            }
        }

        return null;
    }

    /**
     * Array names are first reduced to their element type. "[Lcom.galsatra.rr.models.Question;"
     * gives start 1 and the 'L' check passes, so the name becomes
     * "com.galsatra.rr.models.Question" and is accepted. A primitive array such as "[I" returns
     * true at once.
     */
    private static boolean isSessionClass(String name) {
        int start = name.lastIndexOf('[') + 1;
        if (start > 0) {
            if (start >= name.length() || name.charAt(start) != 'L')
                return true;
            name = name.substring(start + 1, name.length() - 1);
        }
        if (name.startsWith("com.galsatra.rr."))
            return true;
        // Only the exact package counts: "java.util.ArrayList" has package "java.util" and passes,
        // "java.util.concurrent.X" fails, and a name without a dot gets package "" and fails.
        int dot = name.lastIndexOf('.');
        String pkg = dot < 0 ? "" : name.substring(0, dot);
        return pkg.equals("java.lang") || pkg.equals("java.util");
    }
}
