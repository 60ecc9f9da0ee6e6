/*
 * Shows the device's phone contacts in a list grouped by initial letter, lets the user tick
 * entries and hands the ticked ones back to the caller. Contacts are read on a disk-IO executor
 * and posted through a weakly-referencing handler to the main thread, where updateContacts refills
 * the shared contacts list used by the adapter, the header decoration and the letter slide bar.
 * Touching a letter on the slide bar shows a popup tip and jumps to that letter's first contact.
 * If READ_CONTACTS is missing, a permission panel is inflated and the load waits for the grant.
 * Every exit goes through the overridden finish, which returns RESULT_OK with the current
 * selection.
 */
package com.soldaren.wallpaper.video.callshow;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldaren.common.AppExecutors;
import com.soldaren.common.BaseApplication;
import com.soldaren.common.log.DDLog;
import com.soldaren.common.ui.base.BaseActivity;
import com.soldaren.common.ui.view.recycler.FixLinearLayoutManager;
import com.soldaren.common.utils.DensityUtils;
import com.soldaren.commonres.view.DDTopBar;
import com.soldaren.wallpaper.R;
import com.soldaren.wallpaper.utils.PinyinUtils;
import com.soldaren.wallpaper.widget.ListSlideBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ContactsSelectActivity extends BaseActivity {
    private static final String TAG = "ContactsSelectActivity";
    /**
     * Request code for the READ_CONTACTS request, checked again in onRequestPermissionsResult so
     * results for other requests are ignored.
     */
    private final int permissionRequestCode = 1;

    /**
     * Created on the main thread in onCreate, so it delivers the background loader's messages
     * there. It holds the activity only weakly, so a queued message cannot keep a destroyed
     * activity alive, and it drops the message once the activity is gone.
     */
    private static class ContactsHandler extends Handler {
        private static final int MSG_CONTACTS_LOADED = 1;
        private static final int MSG_LOAD_FAILED = 2;
        private WeakReference<ContactsSelectActivity> activityRef;

        private ContactsHandler(ContactsSelectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_CONTACTS_LOADED) {
                if (msg.obj instanceof List) {
                    // The unchecked cast relies on loadContacts putting only a List of
                    // SimpleContact into MSG_CONTACTS_LOADED messages.
                    List<SimpleContact> contacts = (List<SimpleContact>) msg.obj;
                    final ContactsSelectActivity activity = activityRef.get();
                    if (activity != null) {
                        activity.updateContacts(contacts);
                    }
                }
            } else if (msg.what == MSG_LOAD_FAILED) {
                final ContactsSelectActivity activity = activityRef.get();
                if (activity != null) {
                    activity.onContactsLoadFailed();
                }
            }
        }
    }

    private RecyclerView contactsList;
    private ContactsHandler mHandler;
    private TextView keyTipView;
    private View permissionView;
    private TextView sureButton, cancelView;

    /**
     * Shared backing list for the adapter, the header decoration and the slide bar lookups. It
     * stays in provider sort order and is only refilled in place on the main thread, because other
     * objects hold this same reference.
     */
    private final List<SimpleContact> contacts = new ArrayList<>();
    /**
     * An ArrayList because putParcelableArrayListExtra in finish requires one. The contains and
     * remove calls match entries through SimpleContact's equals.
     */
    private final ArrayList<SimpleContact> selectedContacts = new ArrayList<>();
    private final ContactsAdapter adapter = new ContactsAdapter();

    @Override
    protected boolean isThemeStatusBar() {
        return true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaperdd_activity_contacts_select);
        DDTopBar mTopBar = findViewById(R.id.top_bar);
        mTopBar.setTitle("选择联系人");
        mTopBar.setLeftBackClickListener(this::onLeftBackClick);

        keyTipView = findViewById(R.id.keyTip);
        // The tip starts GONE, and the show and hide animations use GONE and VISIBLE as their
        // state flags.
        keyTipView.setVisibility(View.GONE);

        cancelView = findViewById(R.id.title_right_tv);
        cancelView.setText("取消");
        cancelView.setVisibility(View.GONE);
        cancelView.setTextColor(ContextCompat.getColor(BaseApplication.getContext(), R.color.wallpaperdd_theme_color));
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //取消
                selectedContacts.clear();
                // A full rebind is needed so every visible checkbox is redrawn unchecked after the
                // selection is emptied.
                adapter.notifyDataSetChanged();
                updateConfirmButton();
            }
        });

        sureButton = findViewById(R.id.sureButton);
        // INVISIBLE rather than GONE keeps the button laid out, so updateConfirmButton can read a
        // real height for its slide-in offset and can use INVISIBLE to detect the first selection.
        sureButton.setVisibility(View.INVISIBLE);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overridden finish packs selectedContacts into the result.
                finish();
            }
        });

        ListSlideBar slideBar = findViewById(R.id.slideBar);
        slideBar.setTouchEventListener(new ListSlideBar.TouchEventListener() {
            @Override
            public void onTextTouched(String text) {
                animateKeyTipShow();
                keyTipView.setText(text);
                // Stopping any fling first keeps the running scroll from carrying the list away
                // from the jump target.
                contactsList.stopScroll();
                scrollToLetter(text);
            }

            @Override
            public void onTouchStart() {
                animateKeyTipShow();

                // Seeds the tip with the letter of the top visible row before any letter is
                // touched. The bounds check covers -1, which the layout manager returns when no
                // rows are shown.
                LinearLayoutManager layoutManager = (LinearLayoutManager) contactsList.getLayoutManager();
                if (layoutManager != null) {
                    int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                    if (firstItemPosition >= 0 && firstItemPosition < contacts.size()) {
                        SimpleContact contact = contacts.get(firstItemPosition);
                        String text = contact.getFirstWord();
                        keyTipView.setText(text);
                    }
                }
            }

            @Override
            public void onTouchEnd() {
                animateKeyTipHide();
            }

            // Starts only from GONE, so repeated touch events do not restart the animation. It
            // grows from 30% scale and fades in over 150 ms.
            private void animateKeyTipShow() {
                if (keyTipView.getVisibility() == View.GONE) {
                    keyTipView.setVisibility(View.VISIBLE);
                    Animator scaleX = ObjectAnimator.ofFloat(keyTipView, "scaleX", 0.3f, 1);
                    scaleX.setDuration(150);
                    Animator scaleY = ObjectAnimator.ofFloat(keyTipView, "scaleY", 0.3f, 1);
                    scaleY.setDuration(150);
                    Animator alpha = ObjectAnimator.ofFloat(keyTipView, "alpha", 0f, 1);
                    alpha.setDuration(150);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(scaleY, scaleX, alpha);
                    set.setInterpolator(new AccelerateInterpolator());
                    set.start();
                }
            }

            // The view is set to GONE only when the 100 ms shrink and fade ends, which lets the
            // next animateKeyTipShow call run again.
            private void animateKeyTipHide() {
                if (keyTipView.getVisibility() == View.VISIBLE) {
                    Animator scaleX = ObjectAnimator.ofFloat(keyTipView, "scaleX", 1f, 0.3f);
                    scaleX.setDuration(100);
                    Animator scaleY = ObjectAnimator.ofFloat(keyTipView, "scaleY", 1f, 0.3f);
                    scaleY.setDuration(100);
                    Animator alpha = ObjectAnimator.ofFloat(keyTipView, "alpha", 1f, 0f);
                    alpha.setDuration(100);
                    AnimatorSet set = new AnimatorSet();
                    set.playTogether(scaleY, scaleX, alpha);
                    set.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            keyTipView.setVisibility(View.GONE);
                        }
                    });
                    set.setInterpolator(new DecelerateInterpolator());
                    set.start();
                }
            }
        });

        contactsList = findViewById(R.id.contactsList);
        contactsList.setLayoutManager(new FixLinearLayoutManager(this));
        contactsList.setAdapter(adapter);
        contactsList.addItemDecoration(new LetterHeaderDecoration());

        // The handler must exist before loadContacts runs, because the background task skips
        // posting when mHandler is null.
        mHandler = new ContactsHandler(this);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            loadContacts();
        } else {
            ViewStub viewStub = findViewById(R.id.requestPermissionStub);
            // The panel is inflated only in this branch. permissionView is therefore non-null
            // whenever onRequestPermissionsResult runs, since requests are only issued from this
            // panel or from the dialog that follows it.
            permissionView = viewStub.inflate();
            View button = permissionView.findViewById(R.id.openButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // requestPermissions exists from API 23. Earlier versions grant declared
                    // permissions at install time, so the check above passes there and this panel
                    // is not shown.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, permissionRequestCode);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Drops queued load results. Clearing the field also makes a loader still running skip
            // its send, because it reads mHandler before posting.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // grantResults can be empty when the request is interrupted, which is treated as a
            // denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                permissionView.setVisibility(View.GONE);
                loadContacts();
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // True means the user denied the permission but can still be asked again.
                    // False after a permanent denial, when only the system settings can grant it,
                    // so the message and the positive button change to match.
                    final boolean shouldShowRequestPermission = shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS);
                    String messageText;
                    if (shouldShowRequestPermission) {
                        messageText = "显示联系人列表需要开启联系人权限，请开启";
                    } else {
                        messageText = "显示联系人列表需要开启联系人权限，请在设置里开启";
                    }
                    new AlertDialog.Builder(this)
                            .setTitle("权限申请")
                            .setMessage(messageText)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            })
                            .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                    if (shouldShowRequestPermission) {
                                        requestPermissions(new String[]{Manifest.permission.READ_CONTACTS}, permissionRequestCode);
                                    } else {
                                        // Opens this app's detail page in system settings. The
                                        // activity then finishes, so the picker must be reopened
                                        // to check the permission again. If no activity handles
                                        // the intent, the exception is caught and the picker stays
                                        // open.
                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.parse("package:" + getPackageName());
                                        intent.setData(uri);
                                        try {
                                            startActivity(intent);
                                            finish();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            })
                            .create()
                            .show();
                }
            }
        }
    }

    /**
     * Clearing first makes the top-bar back return an empty list through finish.
     */
    private void onLeftBackClick(View view) {
        selectedContacts.clear();
        finish();
    }

    /**
     * Keeps the cancel and confirm controls in step with the selection. When the selection changes
     * from empty to non-empty, the confirm button slides up from its own height plus 15 dp below
     * its spot over 200 ms. Its label shows the count, so three ticks give "确认选择(3)".
     */
    private void updateConfirmButton() {
        if (selectedContacts.isEmpty()) {
            cancelView.setVisibility(View.GONE);
            sureButton.setVisibility(View.INVISIBLE);
        } else {
            if (sureButton.getVisibility() == View.INVISIBLE) {
                sureButton.setVisibility(View.VISIBLE);
                int offset = sureButton.getHeight() + (int) DensityUtils.dp2px(15);
                Animator animator = ObjectAnimator.ofFloat(sureButton, "translationY", offset, 0);
                animator.setDuration(200);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.start();
            }
            cancelView.setVisibility(View.VISIBLE);
            sureButton.setText("确认选择(" + selectedContacts.size() + ")");
        }
    }

    /**
     * An inner, non-static class so the click handler can reach the activity's contacts and
     * selectedContacts.
     */
    private class ContactViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, phoneView;
        private AppCompatCheckBox checkBox;

        private ContactViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.contactName);
            phoneView = itemView.findViewById(R.id.contactPhone);
            checkBox = itemView.findViewById(R.id.contactCheckbox);
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    SimpleContact contact = contacts.get(position);
                    // By the time this click handler runs, the checkbox has already toggled, so
                    // isChecked gives the new state.
                    if (checkBox.isChecked()) {
                        selectedContacts.add(contact);
                    } else {
                        selectedContacts.remove(contact);
                    }
                    updateConfirmButton();
                }
            });
        }
    }

    private class ContactsAdapter extends RecyclerView.Adapter<ContactViewHolder> {
        @Override
        public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
            SimpleContact contact = contacts.get(position);
            if (contact != null) {
                holder.nameView.setText(contact.getName());
                holder.phoneView.setText(contact.getPhone());
                // A click listener is used rather than a checked-change listener, so this
                // setChecked call during binding never changes the selection.
                holder.checkBox.setChecked(selectedContacts.contains(contact));
            }
        }

        @NonNull
        @Override
        public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.wallpaperdd_item_contacts_select, parent, false);
            return new ContactViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return contacts.size();
        }
    }

    /**
     * Reserves a 24 dp band above the first row of each letter group and paints the group letter
     * in it. It also draws a pinned band at the top that shows the current group and is pushed up
     * by the next group's band.
     */
    private class LetterHeaderDecoration extends RecyclerView.ItemDecoration {
        private Paint textPaint;
        private Paint backgroundPaint;
        private int textStartX;
        private int headerHeight;

        private LetterHeaderDecoration() {
            textPaint = new Paint();
            textPaint.setColor(Color.parseColor("#4a4a4a"));
            textPaint.setAntiAlias(true);
            textPaint.setTextAlign(Paint.Align.LEFT);
            textPaint.setTextSize(DensityUtils.sp2px(16));

            backgroundPaint = new Paint();
            backgroundPaint.setColor(Color.parseColor("#f5f5f5"));

            textStartX = (int) DensityUtils.dp2px(14);
            headerHeight = (int) DensityUtils.dp2px(24);
        }

        /**
         * Works only because rows with the same firstWord sit next to each other in contacts. For
         * example, letters [A, A, B] make positions 0 and 2 section starts. -1, which RecyclerView
         * reports for detached views, is never a start.
         */
        private boolean isSectionStart(int position) {
            if (position < 0) {
                return false;
            }
            if (position == 0) {
                return true;
            }
            String lastWord = contacts.get(position - 1).getFirstWord();
            String currentWord = contacts.get(position).getFirstWord();
            return !lastWord.equals(currentWord);
        }

        private String getSectionLetter(int position) {
            // The empty case matters for onDrawOver, which asks for position 0 even when no
            // contacts are loaded.
            if (contacts.isEmpty()) {
                return "";
            }
            return contacts.get(position).getFirstWord();
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int childAdapterPosition = parent.getChildAdapterPosition(view);
            if (isSectionStart(childAdapterPosition)) {
                // Extra top space only for group-first rows. onDraw then paints into exactly this
                // gap.
                outRect.top = headerHeight;
            }
        }

        @Override
        public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDraw(c, parent, state);

            for (int i = 0; i < parent.getChildCount(); i++) {
                View childView = parent.getChildAt(i);
                int position = parent.getChildAdapterPosition(childView);
                if (isSectionStart(position)) {
                    // The band fills the reserved gap between the row's top minus headerHeight and
                    // the row's top.
                    c.drawRect(0, childView.getTop() - headerHeight, parent.getWidth(), childView.getTop(), backgroundPaint);
                    Paint.FontMetrics fm = textPaint.getFontMetrics();
                    // Centres the text's full font box in the band and gives the baseline's
                    // distance above the band bottom. For example, with headerHeight 24, fm.top
                    // -15 and fm.bottom 4: (24 - 4 - 15) / 2 + 4 = 6.5, which leaves 2.5 px below
                    // the descent and 2.5 px above the ascent.
                    float offset = (headerHeight - fm.bottom + fm.top) / 2 + fm.bottom;
                    float textY = childView.getTop() - offset;
                    c.drawText(getSectionLetter(position), textStartX, textY, textPaint);
                }
            }
        }

        @Override
        public void onDrawOver(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.onDrawOver(c, parent, state);

            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            if (layoutManager != null) {
                // The pinned letter comes from the row just above the first fully visible one,
                // which is the row sliding under the pinned band. When position is 0 or -1, index
                // 0 is used instead.
                int position = layoutManager.findFirstCompletelyVisibleItemPosition();
                String letter = getSectionLetter(position > 0 ? position - 1 : 0);
                int drawTop = 0;

                // When the next section's header reaches the sticky header, push the sticky header up
                if (isSectionStart(position)) {
                    // Reached only when position is at least 0, so the list has children and child
                    // 0 exists. Child 0 is the partly hidden row above the incoming group.
                    View itemView = parent.getChildAt(0);
                    // Once child 0's bottom rises into the band area, the pinned band's bottom
                    // follows it, so the incoming header appears to push it off-screen.
                    if (itemView.getBottom() + 1 < headerHeight) {
                        drawTop = itemView.getBottom() + 1;
                    } else if (itemView.getBottom() != headerHeight + itemView.getHeight()) {
                        drawTop = headerHeight;
                    }
                } else {
                    // Inside a group, the band is pinned fully at the top, from 0 to headerHeight.
                    drawTop = headerHeight;
                }

                c.drawRect(0, drawTop - headerHeight, parent.getWidth(), drawTop, backgroundPaint);
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                float offset = (headerHeight - fm.bottom + fm.top) / 2 + fm.bottom;
                float textY = drawTop - offset;
                c.drawText(letter, textStartX, textY, textPaint);
            }
        }
    }

    @Override
    public void finish() {
        // Every exit passes through here: the confirm button, the top-bar back, system back and
        // the settings jump. All of them return RESULT_OK, and a cancelled pick is told apart only
        // by an empty list.
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("contacts_key", selectedContacts);
        setResult(Activity.RESULT_OK, intent);
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Clearing before super makes system back, which ends in the overridden finish, return an
        // empty selection.
        selectedContacts.clear();
        super.onBackPressed();
    }

    private void loadContacts() {
        // Queries the contacts provider's Phone data off the main thread. Each phone-number row
        // becomes one entry, so a contact with two numbers is listed twice. Rows arrive ordered by
        // SORT_KEY_PRIMARY with localized collation.
        AppExecutors.getInstance().diskIO().execute(new Runnable() {
            @Override
            public void run() {
                Cursor phoneCursor = getContentResolver().query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String[]{
                                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                ContactsContract.CommonDataKinds.Phone.NUMBER,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                        },
                        null, null,
                        ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY + " COLLATE LOCALIZED asc"
                );

                if (phoneCursor != null) {
                    List<SimpleContact> contacts = new ArrayList<>(phoneCursor.getCount());
                    try {
                        while (phoneCursor.moveToNext()) {
                            String displayName = phoneCursor.getString(phoneCursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                            String number = phoneCursor.getString(phoneCursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.NUMBER));
                            String contactId = phoneCursor.getString(phoneCursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                            String sortKey = phoneCursor.getString(phoneCursor.getColumnIndex(
                                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY));

                            // The group letter comes from the pinyin of the display name, not from
                            // the sort key that sets the row order.
                            String firstWord = getFirstLetter(displayName);

                            SimpleContact simpleContact = new SimpleContact();
                            simpleContact.setContactId(contactId);
                            simpleContact.setName(displayName);
                            simpleContact.setPhone(number);
                            simpleContact.setSortKey(sortKey);
                            simpleContact.setFirstWord(firstWord);

                            DDLog.d(TAG, "getContacts: " + simpleContact);

                            contacts.add(simpleContact);
                        }

                        // Reads the field once into a local, because onDestroy on the main thread
                        // may null it between the check and the send.
                        ContactsHandler handler = mHandler;
                        if (handler != null) {
                            Message message = Message.obtain();
                            message.what = ContactsHandler.MSG_CONTACTS_LOADED;
                            message.obj = contacts;
                            handler.sendMessage(message);
                        }
                    } finally {
                        // Closes the cursor even if reading a row throws. The handler has already
                        // received the list when the loop completes.
                        phoneCursor.close();
                    }
                } else {
                    // A null cursor from the query is reported as a load failure.
                    ContactsHandler handler = mHandler;
                    if (handler != null) {
                        handler.sendEmptyMessage(ContactsHandler.MSG_LOAD_FAILED);
                    }
                }
            }

            // Returns the upper-cased first character of the first pinyin syllable, for example
            // "zhang" gives "Z". A null name, an empty pinyin result, or a character outside A to
            // Z all give "#".
            private String getFirstLetter(String displayName) {
                String firstWord = "#";
                if (displayName != null) {
                    String[][] str = PinyinUtils.toHanYuPinYin(displayName);
                    if (str != null && str.length > 0 && str[0] != null && str[0].length > 0) {
                        firstWord = str[0][0].substring(0, 1).toUpperCase();
                        if (!"ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(firstWord)) {
                            firstWord = "#";
                        }
                    }
                }
                return firstWord;
            }
        });
    }

    private void onContactsLoadFailed() {

    }

    /**
     * A null or empty result is ignored, so an earlier list stays shown. The list is refilled in
     * place because the adapter and the decoration read this same final list.
     */
    private void updateContacts(List<SimpleContact> contacts) {
        if (contacts == null || contacts.isEmpty()) {
            return;
        }

        this.contacts.clear();
        this.contacts.addAll(contacts);

        adapter.notifyDataSetChanged();
    }

    /**
     * Finds the first row whose letter matches by a linear scan and puts it at the top of the
     * list. If no contact has that letter, for example nobody under "Q", the list does not move.
     */
    private void scrollToLetter(String letter) {
        int position = -1;
        for (int i = 0; i < contacts.size(); i++) {
            SimpleContact contact = contacts.get(i);
            if (contact.getFirstWord().equals(letter)) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) contactsList.getLayoutManager();
            if (layoutManager != null) {
                layoutManager.scrollToPositionWithOffset(position, 0);
            }
        }
    }
}
