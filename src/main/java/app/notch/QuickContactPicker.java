/*
 * Drives the favourite contacts and contact picking of the quick-settings page for one host
 * Activity and View. The constructor builds the panel and the bottom sheet, then registers an
 * activity-result launcher, lifecycle callbacks and a view attach listener. loadContacts sends
 * work to a single-thread executor, and applyContacts turns contacts plus a photo map into the
 * panel's favourites list. A pick request moves through its attempts field: state 2 launches a
 * contacts picker and state 4 reads the chosen URI on the executor. close() releases everything
 * once; it runs when the host view detaches, and afterwards most methods do nothing.
 */
package app.notch;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistryOwner;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Toast;

import com.telrevia.cook.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class QuickContactPicker implements AutoCloseable, View.OnAttachStateChangeListener {
  /**
   * startPick cancels a request unless every one of these permissions is granted.
   */
  public static final String[] PHONE_PERMISSIONS = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.READ_PHONE_NUMBERS", "android.permission.READ_CONTACTS", "android.permission.CALL_PHONE"};

  public final Handler mainHandler = new Handler(Looper.getMainLooper());

  /**
   * The single thread runs contact loads and URI reads one at a time; close() stops it with
   * shutdownNow.
   */
  public final ExecutorService executor = Executors.newSingleThreadExecutor();

  public final ActivityCallbacks lifecycleCallbacks = new ActivityCallbacks(this, 2);

  public final QuickSettingsStore contactsLoader;

  public Activity hostActivity;

  public View hostView;

  public AppSelectionController quickPanel;

  public ChannelHolder bottomSheet;

  public ActivityResultLauncher contactLauncher;

  public CatalogLoader contactsObserver;

  public CookSettingsController permissionHelper;

  public ArtworkRequest activePick;

  public ArtworkRequest pendingPick;

  /**
   * Incremented by each loadContacts call, and its new value is handed to that call's
   * PhotoLoadTask.
   */
  public int loadGeneration;

  /** A tile chosen while the page was covered; added to the installed tiles when it is shown again. */
  public QuickTile pendingTile;

  /**
   * While true, startPick leaves new requests untouched.
   */
  public boolean pickInProgress;

  public boolean callbacksRegistered;

  /**
   * Set by close() and never reset in this class.
   */
  public volatile boolean closed;

  public QuickContactPicker(Activity activity, View view, List items) {
    this.hostActivity = activity;
    this.hostView = view;
    this.contactsLoader = new QuickSettingsStore(activity);

    try {
      this.quickPanel = new AppSelectionController(activity, view, items, new NotifController(this), this.contactsLoader);
      this.bottomSheet = new ChannelHolder(activity, view, this.contactsLoader);
      // The random suffix gives each instance its own registry key. A host that is not a
      // ActivityResultRegistryOwner fails here and is cleaned up by the handler below.
      this.contactLauncher = ((ActivityResultRegistryOwner) activity).getActivityResultRegistry().register("cook.quick.phone-pick." + UUID.randomUUID(), new PermissionRequestContract(1), new ActionRef(this, 23));
      activity.getApplication().registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
      this.callbacksRegistered = true;
      view.addOnAttachStateChangeListener(this);
      this.loadContacts();
      // With no items supplied, a CatalogLoader is started to fetch them, and it is kept so
      // close() can stop it.
      if (items == null) {
        CatalogLoader observer = new CatalogLoader(this.hostActivity.getApplicationContext());
        this.contactsObserver = observer;
        observer.load(new ActionDispatcher(this, 9, observer));
      }
    } catch (RuntimeException error) {
      // close() copes with a half-built instance because every resource it releases is
      // null-checked or guarded by callbacksRegistered.
      this.close();
      throw error;
    }
  }

  /**
   * Reads the first row of a phone-data content URI into a ContactInfo. It returns null when the
   * cursor is empty, the id or number column is missing, the id is null or the number is empty. A
   * missing photo becomes the contact's photo sub-path under Contacts.CONTENT_URI, and a missing
   * name becomes Unknown. Non-content URIs throw IllegalArgumentException.
   */
  public static ContactInfo readContact(Context context, Uri uri) {
    if ("content".equals(uri.getScheme())) {
      Cursor cursor = context.getContentResolver().query(uri, (String[])null, (String)null, (String[])null, (String)null);
      ContactInfo contact = null;

      try {
        if (cursor != null && cursor.moveToFirst()) {
          int idColumn = cursor.getColumnIndex("contact_id");
          int numberColumn = cursor.getColumnIndex("data1");
          if (idColumn >= 0 && numberColumn >= 0 && !cursor.isNull(idColumn)) {
            String number = cursor.getString(numberColumn);
            if (number != null && !number.isEmpty()) {
              long contactId = cursor.getLong(idColumn);
              int nameColumn = cursor.getColumnIndex("display_name");
              int photoColumn = cursor.getColumnIndex("photo_uri");
              String name;
              if (nameColumn < 0) {
                name = null;
              } else {
                name = cursor.getString(nameColumn);
              }

              String photo;
              if (photoColumn < 0) {
                photo = null;
              } else {
                photo = cursor.getString(photoColumn);
              }

              if (photo == null) {
                photo = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId), "photo").toString();
              }

              String displayName = name;
              if (name == null) {
                displayName = "Unknown";
              }

              contact = new ContactInfo(contactId, displayName, number, photo);
            }
          }
        }
      } catch (Throwable error) {
        if (cursor != null) {
          try {
            cursor.close();
          } catch (Throwable closeError) {
            error.addSuppressed(closeError);
          }
        }

        throw error;
      }

      if (cursor != null) {
        cursor.close();
      }

      return contact;
    } else {
      throw new IllegalArgumentException("Expected actual contact URI");
    }
  }

  /**
   * Advances a pick request by one step. The request is cancelled whenever it is invalid, the
   * panel is not visible or a phone permission is missing. Only attempts values 2 and 4 do
   * anything; any other value returns with the request unchanged.
   */
  public final void startPick(ArtworkRequest request) {
    if (!request.isValid()) {
      this.cancelPick(request);
    } else if (this.pickInProgress) {
      // another pick is running; leave this request as it is
    } else if (!this.quickPanel.isViewVisible()) {
      this.cancelPick(request);
    } else {
      int state = request.attempts;
      if (state != 2 && state != 4) {
        return;
      }

      if (!CookPagePermissions2.hasAllPermissions(this.hostActivity, PHONE_PERMISSIONS)) {
        this.cancelPick(request);
      } else if (request.attempts == 2) {
        if (request.isValid() && !this.pickInProgress && this.pendingPick == null) {
          // Targets the Google Contacts package first; if nothing resolves the intent, the package
          // is cleared so any app handling phone-number picks can answer.
          Intent intent = (new Intent("android.intent.action.PICK")).setType("vnd.android.cursor.dir/phone_v2").setPackage("com.google.android.contacts");
          if (intent.resolveActivity(this.hostActivity.getPackageManager()) == null) {
            intent.setPackage((String)null);
          }

          // The request becomes pendingPick in state 3 before the launch; a failed launch undoes
          // this through onContactNotFound.
          request.attempts = 3;
          this.pendingPick = request;

          try {
            this.contactLauncher.launch(intent);
          } catch (ActivityNotFoundException notFound) {
            // A launch that already had no package has no wider retry left, so it is reported as
            // not found at once.
            if (intent.getPackage() == null) {
              this.onContactNotFound(request);
            } else {
              // retry with any contacts app
              intent.setPackage((String)null);

              try {
                this.contactLauncher.launch(intent);
              } catch (RuntimeException retryError) {
                this.onContactNotFound(request);
              }
            }
          } catch (RuntimeException launchError) {
            this.onContactNotFound(request);
          }

        } else {
          this.cancelPick(request);
        }
      } else {
        Uri contactUri = request.uri;
        if (request.isValid() && !this.pickInProgress && contactUri != null) {
          // State 5 marks the URI read as submitted; the Future is stored on the request so
          // cancelPick can interrupt it.
          request.attempts = 5;
          Context appContext = this.hostActivity.getApplicationContext();
          DispatchTask5 task = new DispatchTask5(this, request, appContext, contactUri, 15);
          Future future = this.executor.submit(task);
          request.future = future;
        } else {
          this.cancelPick(request);
        }
      }
    }
  }

  /**
   * Marks the request cancelled, interrupts its background read if there is one, and drops it as
   * the active pick. A null request is ignored, and pendingPick is left as it is.
   */
  public final void cancelPick(ArtworkRequest request) {
    if (request != null) {
      request.cancelled = true;
      Future future = request.future;
      if (future != null) {
        future.cancel(true);
        request.future = null;
      }

      if (this.activePick == request) {
        this.activePick = null;
      }

    }
  }

  @Override
  public void close() {
    // The closed flag turns repeated calls into no-ops. Listeners and callbacks are removed before
    // queued main-thread tasks are dropped and the executor is stopped, and only then are the
    // launcher, sheet and panel released and the references cleared.
    if (!this.closed) {
      this.closed = true;
      CatalogLoader observer = this.contactsObserver;
      this.contactsObserver = null;
      if (observer != null) {
        observer.close();
      }

      this.cancelPick(this.activePick);
      CookSettingsController helper = this.permissionHelper;
      this.permissionHelper = null;
      if (helper != null) {
        helper.close();
      }

      this.pendingPick = null;
      View view = this.hostView;
      if (view != null) {
        view.removeOnAttachStateChangeListener(this);
      }

      if (this.callbacksRegistered) {
        this.hostActivity.getApplication().unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        this.callbacksRegistered = false;
      }

      // Removes only the entries posted with this object as token, which is how postToUi queues
      // its work.
      this.mainHandler.removeCallbacksAndMessages(this);
      this.executor.shutdownNow();
      ActivityResultLauncher launcher = this.contactLauncher;
      if (launcher != null) {
        launcher.unregister();
      }

      ChannelHolder sheet = this.bottomSheet;
      if (sheet != null) {
        sheet.close();
      }

      AppSelectionController panel = this.quickPanel;
      if (panel != null) {
        panel.close();
      }

      this.contactLauncher = null;
      this.bottomSheet = null;
      this.quickPanel = null;
      this.hostView = null;
      this.hostActivity = null;
    }
  }

  public final void showToast(String message) {
    if (!this.closed) {
      Toast.makeText(this.hostActivity, message, Toast.LENGTH_SHORT).show();
    }
  }

  /**
   * Opens the panel part named by section. A null section does nothing, and any other unknown name
   * throws.
   */
  public final void openSection(String section) {
    if (!this.closed) {
      AppSelectionController panel = this.quickPanel;
      if ("key_app_list_open_quick".equals(section)) {
        panel.openAppSelector();
      } else if ("key_favorite_contact_bottom_sheet".equals(section)) {
        panel.openContactSheet();
      } else if ("highlight_stepcount".equals(section)) {
        View stepCountBox = panel.pageRoot.findViewById(R.id.layoutStepCountBox);
        if (stepCountBox != null) {
          stepCountBox.post(new RunnableTask(panel, 13, stepCountBox));
        } else {
          // Throws when the panel's page has no step count box to highlight.
          throw new IllegalStateException("Original step count settings missing");
        }
      } else if (section != null) {
        throw new IllegalArgumentException("Unknown Quick editor section");
      }
    }
  }

  /** Adds the tile to the installed quick tiles (while the tools picker shows) and drops it as pending. */
  public final void select(QuickTile tile) {
    if (this.pendingTile == tile) {
      this.pendingTile = null;
    }
    // Once the picker or the panel is closed, the panel is left alone, but the pending tile is
    // still cleared above.
    if (!this.closed && !this.quickPanel.closed) {
      AppSelectionController.moveApp(this.quickPanel, tile, true);
    }
  }

  /** Reloads the favourite contacts, whose permission may have changed while the page was covered. */
  public final void refresh() {
    this.loadContacts();
  }

  /**
   * Clears pendingPick only when it is this request, then cancels the request and tells the user.
   */
  public final void onContactNotFound(ArtworkRequest request) {
    if (this.pendingPick == request) {
      this.pendingPick = null;
    }

    this.cancelPick(request);
    this.showToast("Contact app not found!");
  }

  public final void postToUi(Runnable runnable) {
    if (!this.closed) {
      Handler handler = this.mainHandler;
      RunnableTask task = new RunnableTask(this, 15, runnable);
      // Posting with this as token at the current uptime runs the task as soon as possible and
      // lets close() remove it with removeCallbacksAndMessages(this).
      handler.postAtTime(task, this, SystemClock.uptimeMillis());
    }
  }

  @Override
  public void onViewAttachedToWindow(View view) {

  }

  @Override
  public void onViewDetachedFromWindow(View view) {
    // Detaching the host view ends the picker; attaching again does nothing.
    this.close();
  }

  public final void loadContacts() {
    if (!this.closed) {
      ArrayList savedContacts = this.contactsLoader.getFavoriteContacts();
      // Each load gets a fresh, higher generation number, passed to the task with the permission
      // check made here on the calling thread.
      ++this.loadGeneration;
      int generation = this.loadGeneration;
      Context appContext = this.hostActivity.getApplicationContext();
      boolean canReadContacts = CookPagePermissions2.hasAllPermissions(this.hostActivity, new String[]{"android.permission.READ_CONTACTS"});
      PhotoLoadTask task = new PhotoLoadTask(this, canReadContacts, savedContacts, appContext, generation);
      this.executor.execute(task);
    }
  }

  public final void applyContacts(ArrayList contacts, HashMap photos) {
    ArrayList entries = new ArrayList();
    Iterator iterator = contacts.iterator();

    while(iterator.hasNext()) {
      ContactInfo contact = (ContactInfo)iterator.next();
      // The key is the contact id, three colons and the phone number, for example 42:::5550100.
      // Photos are looked up by the same key, so a contact without a photo entry gets a null
      // drawable.
      String key = contact.contactId + ":::" + contact.phoneNumber;
      String displayName;
      if (contact.name != null && !contact.name.isEmpty()) {
        displayName = contact.name;
      } else {
        displayName = "Unknown";
      }

      entries.add(new Contact(key, displayName, contact.phoneNumber, (Drawable)photos.get(key)));
    }

    AppSelectionController panel = this.quickPanel;
    // If the panel has already closed, the built list is dropped.
    if (!panel.closed) {
      List unmodifiable = SectionedListAdapter.toUnmodifiableList(entries);
      // The list is checked with checkUniqueKeys before the favourites are replaced in place and
      // the sheet and preview are redrawn.
      SectionedListAdapter.checkUniqueKeys(unmodifiable, Collections.emptyList(), new ComparatorFactory(5));
      ArrayList favorites = panel.favoriteContacts;
      favorites.clear();
      favorites.addAll(unmodifiable);
      panel.refreshContactSheet();
      panel.renderPreview();
    }

  }
}
