/*
 * Runs the rider's home screen. It asks MainPresenter for the current trip's tasks, matches them
 * against the Tasks, TaskList, TaskItem and Item records stored through RushORM, and then shows
 * either a swipe control for marking presence or a card for the current task. onCreate builds the
 * views and injects the presenter, and onResume starts a fetch. The presenter answers through
 * MainView callbacks such as onTaskListFetched, onShipmentFetched, onSummary and onSuccess. The
 * fields tasks, itemTask and totalItemTask carry the fetched trip and the chosen task between
 * those callbacks and the click handler, and a local broadcast receiver registered in onStart
 * refetches when a trip-assigned message arrives.
 */
package com.valrimex.flash.ui.activity;

import static android.view.View.GONE;
import static com.valrimex.flash.constants.Constant.showToast;
import static com.valrimex.flash.type.TaskStatus.AT_LOCATION;
import static com.valrimex.flash.type.TaskStatus.PAYMENT_COMPLETED;
import static com.valrimex.flash.type.TaskStatus.PAYMENT_INITIATED;
import static com.valrimex.flash.type.TaskType.PICKUP;
import static com.valrimex.flash.util.FlashUtilKt.clearDatabase;
import static com.valrimex.flash.util.FlashUtilKt.clearPreferenceHelper;
import static com.valrimex.flash.util.FlashUtilKt.getTimeString;
import static com.valrimex.flash.util.FlashUtilKt.notification;
import static com.valrimex.flash.util.FlashUtilKt.setColor;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import co.uk.rushorm.core.RushCore;
import co.uk.rushorm.core.RushSearch;

import com.valrimex.flash.FlashApplication;
import com.valrimex.flash.R;
import com.valrimex.flash.di.component.DaggerActivityComponent;
import com.valrimex.flash.models.Item;
import com.valrimex.flash.models.TaskItem;
import com.valrimex.flash.models.TaskList;
import com.valrimex.flash.models.Tasks;
import com.valrimex.flash.presenter.MainPresenter;
import com.valrimex.flash.presenter.presenter_view.MainView;
import com.valrimex.flash.type.LogType;
import com.valrimex.flash.type.TaskStatus;
import com.valrimex.flash.type.TripStatus;
import com.valrimex.flash.util.PreferenceHelper;
import com.valrimex.flash.views.ProSwipeView;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.List;
import java.util.Objects;

import javax.inject.Inject;

@SuppressWarnings("ALL")
public class MainActivity extends BaseActivity implements View.OnClickListener,
    MainView {

  /**
   * Filled by MainActivity_MembersInjector through the component built in initDagger, so it is
   * null until initDagger has run in onCreate.
   */
  @Inject
  MainPresenter mainPresenter;

  private ImageView adhocPickup;
  private LinearLayout linear_trip_summary, linear_complete;
  private ProSwipeView proSwipeBtn;
  private TextView txt_customer_name, txt_deliver_to, txt_address, txtCurrentDeliver;
  private LinearLayout currentTaskAddress;
  private LinearLayout task_assigned;
  private Button viewAllTask;
  private String TAG = MainActivity.class.getSimpleName();
  private String FIREBASE_MSG = "data";
  /**
   * Set to true only in setAddressView when no task is left to show, and never reset, so back
   * stays disabled for the rest of this activity's life.
   */
  private boolean onBackPressed = false;
  /**
   * Last list handed to onTaskListFetched; onSummary checks this field, not its own argument, and
   * treats null as "no fetch has returned yet".
   */
  private Tasks tasks = null;
  /**
   * Read from the launching intent in onCreate; when true the screen loads one shipment instead of
   * the task list, and onResume skips its fetch.
   */
  private boolean pickupAssigned = false;
  private String shipmentId = "";
  /**
   * Tasks counted for the "current of total" line: every stored TaskItem except BLOCKED and
   * CANCELLED_BY_CUSTOMER ones, sorted by priority, filled in setAddressView before setAddress
   * reads its size.
   */
  private List<TaskItem> totalItemTask;
  /**
   * Task behind the address card, chosen in setAddressView or onShipmentFetched and read again by
   * the card click and the location-permission result.
   */
  private TaskItem itemTask;

  /**
   * Receives local broadcasts sent under the FIREBASE_MSG action registered in onStart; each one
   * raises a notification from its title and data extras.
   */
  BroadcastReceiver broadCastReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      Log.d(TAG, "message received");
      String title = intent.getStringExtra("title");
      String message = intent.getStringExtra("data");

      notification(MainActivity.this, title, message);

      // Only a TRIP_ASSIGNED title triggers a refetch, whose result comes back through
      // onTaskListFetched.
      if (title.equals(TaskStatus.TRIP_ASSIGNED.name())) {
        mainPresenter.fetchTaskList();
      }
    }
  };

  @Override
  public void onSummary(Tasks tasks) {
    Log.d(TAG, tasks.toString());
    hideProgress();
    // No fetched list yet gives an error toast; no trip status together with an empty summary list
    // means the last trip is already reconciled, so nothing opens.
    if (this.tasks == null) {
      showToast(this, "Something went wrong.");
      return;
    }
    if (this.tasks.getTripStatus() == null && tasks.getTaskList().isEmpty()) {
      showToast(this, "Recon finished for the last trip");
      return;
    }

    // With no trip status, the stored records are wiped and replaced by the summary's tasks before
    // SummaryActivity opens.
    if (this.tasks.getTripStatus() == null) {
      clearDatabase();
      tasks.save();
    }

    showActivity(this, itemTask, SummaryActivity.class);
  }

  @Override
  public void onUpdateToken() {

  }

  @Override
  public void onShipmentFetched(TaskItem itemTask) {
    // If the presenter already has a task in progress, the fetched shipment is dropped and the
    // screen just closes; otherwise the fetched task opens ActiveTaskActivity with its id, item,
    // stored trip id and type.
    this.itemTask = mainPresenter.getInProgressTasks();
    hideProgress();
    if (this.itemTask == null) {
      this.itemTask = itemTask;
      Intent intent = new Intent(this, ActiveTaskActivity.class);
      intent.putExtra("taskId", this.itemTask.getTaskId());
      intent.putExtra("taskItem", this.itemTask);
      intent.putExtra("tripId", PreferenceHelper.INSTANCE.getTripId());
      intent.putExtra("deliveryType", this.itemTask.getType());
      startActivity(intent);
      finish();
      // Logged after finish(), which only asks for the activity to close, so the presenter is
      // still attached at this point.
      mainPresenter.logEvents(MainActivity.this, LogType.HOME_SCREEN_CARD_CLICKED.name(),
          this.itemTask.getReferenceId(), this.itemTask.getShipmentId());
    } else {
      finish();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);

    // The swipe listener set in initViews reads mainPresenter only when it fires, but the
    // getShipmentDetail call below needs initDagger to have run first.
    initViews();
    initDagger();

    PreferenceHelper.INSTANCE.init(this);

    pickupAssigned = getIntent().getBooleanExtra("pickupAssigned", false);

    // A pickup-assigned launch loads just that shipment; the answer arrives in onShipmentFetched.
    if (pickupAssigned) {
      shipmentId = getIntent().getStringExtra("shipmentId");
      showProgress();
      mainPresenter.getShipmentDetail(shipmentId);
    }
  }

  private void initDagger() {
    FlashApplication application = (FlashApplication) getApplication();
    // Builds the activity component on top of the network component held by FlashApplication and
    // injects mainPresenter into this activity.
    DaggerActivityComponent.builder().networkComponent(
        application.getNetworkComponent())
        .build().inject(this);

    // Attaching this activity as the view routes the presenter's answers to the MainView methods
    // here; onDestroy detaches it again.
    mainPresenter.onAttachView(MainActivity.this, (MainView) MainActivity.this);
  }

  @SuppressLint("SetTextI18n")
  private void initViews() {
    ((ImageView) findViewById(R.id.ivLeft)).setOnClickListener(this);
    linear_trip_summary = (LinearLayout) findViewById(R.id.linear_trip_summary);
    linear_trip_summary.setOnClickListener(this);
    linear_complete = (LinearLayout) findViewById(R.id.linear_complete);

    currentTaskAddress = (LinearLayout) findViewById(R.id.lay_address_layout);
    currentTaskAddress.setOnClickListener(this);
    task_assigned = (LinearLayout) findViewById(R.id.task_assigned);
    txt_customer_name = (TextView) findViewById(R.id.txt_customer_name);
    txt_deliver_to = (TextView) findViewById(R.id.txt_deliver_to);
    txt_address = (TextView) findViewById(R.id.txt_address);
    txtCurrentDeliver = (TextView) findViewById(R.id.txtCurrentDeliver);
    ((ImageView) findViewById(R.id.ivPartial)).setOnClickListener(this);
    ((LinearLayout) findViewById(R.id.llPartial)).setVisibility(View.GONE);

    proSwipeBtn = findViewById(R.id.button_swipe_present);
    proSwipeBtn.setSwipeDistance(0.5f);

    viewAllTask = findViewById(R.id.view_all_task_button);
    viewAllTask.setOnClickListener(this);

    adhocPickup = findViewById(R.id.ivadhocPickup);
    // The adhoc pickup icon gets a click listener only when the preference enables it; otherwise
    // tapping it does nothing.
    if (PreferenceHelper.INSTANCE.getAdhocPickupEnabled()) {
      adhocPickup.setOnClickListener(this);
    }

    ((LinearLayout) findViewById(R.id.navigation)).setOnClickListener(this);

    ((RelativeLayout) findViewById(R.id.btn_help)).setOnClickListener(this);

    // Both the swipe control and the assigned-task panel start hidden; onTaskListFetched later
    // shows one layout through showViewVisible or showAddressLayout.
    proSwipeBtn.setVisibility(View.GONE);
    task_assigned.setVisibility(View.GONE);

    // A finished swipe waits one second through a Handler, then logs PRESENCE_MARKED, shows the
    // result icon and asks the presenter to mark presence.
    proSwipeBtn.setOnSwipeListener(() -> {
      new Handler().postDelayed(() -> {
        mainPresenter
            .logEvents(MainActivity.this, LogType.PRESENCE_MARKED.name(),
                null);
        proSwipeBtn.showResultIcon(true, false);
        mainPresenter.onMarkPresence();
      }, 1000);
    });

    // The completed-task panel depends only on the launching intent's extras, so it can be set up
    // before any data is fetched.
    showCompletedView();
  }

  @Override
  public void onBackPressed() {
    if (!onBackPressed) {
      super.onBackPressed();
    }
  }


  // On Completed the task
  private void showCompletedView() {
    // Every flag defaults to false, so a plain launch takes the else branch and hides the
    // completed panel.
    boolean isCompleted = getIntent().getBooleanExtra("order_completed", false);
    boolean pickupComplete = getIntent().getBooleanExtra("order_picked", false);
    boolean isCancelled = getIntent().getBooleanExtra("CANCELLED", false);
    boolean rescheduled = getIntent().getBooleanExtra("order_rescheduled", false);
    String deliveryType = getIntent().getStringExtra("deliveryType");
    String amountToPay = getIntent().getStringExtra("amount");
    Double incentiveAmount = getIntent().getDoubleExtra("incentive_amount", 0.0);
    if (isCompleted) {

      findViewById(R.id.view).setVisibility(View.GONE);
      ImageView imgComplete = (ImageView) findViewById(R.id.imgComplete);
      TextView txt_cash_collected_value = ((TextView) findViewById(R.id.txt_cash_collected_value));
      LinearLayout txt_cash_collected = findViewById(R.id.txt_cash_collected);
      TextView txt_status_one = (TextView) findViewById(R.id.txt_status_one);
      TextView txt_status_two = (TextView) findViewById(R.id.txt_status_two);
      LinearLayout incentive = findViewById(R.id.incentive);
      TextView taskIncentiveAmount = ((TextView) findViewById(R.id.taskIncentiveAmount));
      txt_status_one.setVisibility(View.GONE);
      txt_status_two.setVisibility(View.VISIBLE);
      linear_complete.setVisibility(View.VISIBLE);
      // A zero incentive hides its row. A positive value uses the add format in black, and a
      // negative one uses the subtract format in red with its absolute value; for example, -25.0
      // is printed as 25.0 through the subtract string.
      if (incentiveAmount != 0) {
        incentive.setVisibility(View.VISIBLE);
        taskIncentiveAmount.setVisibility(View.VISIBLE);
        if (incentiveAmount >= 0) {
          taskIncentiveAmount.setText(
              String.format(MainActivity.this.getString(R.string.incentive_add),
                  incentiveAmount));
          taskIncentiveAmount
              .setTextColor(ContextCompat.getColor(MainActivity.this, R.color.black));
        } else {
          taskIncentiveAmount.setText(
              String.format(MainActivity.this.getString(R.string.incentive_subtract),
                  Math.abs(incentiveAmount)));
          taskIncentiveAmount
              .setTextColor(ContextCompat.getColor(MainActivity.this, R.color.red));
        }
      } else {
        incentive.setVisibility(View.GONE);
      }
      // Status text is picked in order: cancelled, then picked up, then rescheduled, then plain
      // completion. Only plain completion shows the cash row, and only when an amount extra was
      // passed.
      if (isCancelled) {
        txt_status_two.setText(R.string.cancelled_status);
        imgComplete.setImageResource(R.drawable.ic_cancel_task_all);
        txt_cash_collected.setVisibility(View.GONE);
      } else if (pickupComplete) {
        txt_status_two.setText(R.string.pickup_picked);
        txt_cash_collected.setVisibility(View.GONE);
        imgComplete.setImageResource(R.drawable.ic_success);
      } else if (rescheduled) {
        txt_status_two
            .setText(
                String.format("%s %s", deliveryType
                    .toLowerCase(), getString(R.string.rescheduled)));
        txt_status_two
            .setText(R.string.order_rescheduled2);
        txt_cash_collected.setVisibility(View.GONE);
        imgComplete.setImageResource(R.drawable.ic_success);

      } else {
        txt_status_two.setText(R.string.complete_status);
        if (amountToPay != null) {
          txt_cash_collected.setVisibility(View.VISIBLE);
          txt_cash_collected_value.
              setText(String.format("%s%s", getString(R.string.rupee_value),
                  amountToPay));
        }
        imgComplete.setImageResource(R.drawable.ic_success);
      }
      // Every completed state also paints the toolbar grey.
      Toolbar view = findViewById(R.id.toolBar);
      view.setBackgroundColor(getResources().getColor(R.color.color_grey));
    } else {
      linear_complete.setVisibility(View.GONE);
    }
  }

  @Override
  public void onClick(final View v) {
    Intent intent;
    switch (v.getId()) {

      case R.id.navigation:
        showToast(this, "Coming soon!");
        break;
      // The card routes by task status. AT_LOCATION and PAYMENT_INITIATED reopen
      // ActiveTaskActivity flagged ATLOCATION, PAYMENT_COMPLETED goes to CompleteTaskActivity with
      // the shipment value as the amount and the partial-delivery flag, and any other status opens
      // ActiveTaskActivity plainly.
      case R.id.lay_address_layout:
        if (itemTask.getStatus().equals(AT_LOCATION.name())
            || itemTask.getStatus().equals(PAYMENT_INITIATED.name())) {
          intent = new Intent(MainActivity.this, ActiveTaskActivity.class);
          intent.putExtra("ATLOCATION", true);
        } else if (itemTask.getStatus().equals(PAYMENT_COMPLETED.name())) {
          intent = new Intent(MainActivity.this, CompleteTaskActivity.class);
          intent.putExtra("paidByCash", false);
          intent.putExtra("amount", String.valueOf(itemTask.getShipmentValue()));
          intent.putExtra("partialDelivery", itemTask.getPartialDelivered());
        } else {
          intent = new Intent(MainActivity.this, ActiveTaskActivity.class);
        }
        // All three routes carry the same task id, item, trip id and type.
        intent.putExtra("taskId", itemTask.getTaskId());
        intent.putExtra("taskItem", itemTask);
        intent.putExtra("tripId", PreferenceHelper.INSTANCE.getTripId());
        intent.putExtra("deliveryType", itemTask.getType());
        startActivity(intent);
        mainPresenter
            .logEvents(this, LogType.HOME_SCREEN_CARD_CLICKED.name(),
                itemTask.getReferenceId(), itemTask.getShipmentId());
        break;
      case R.id.linear_trip_summary:
        // The progress indicator stays up until onSummary or onFailure hides it.
        showProgress();
        mainPresenter.getSummary();
        break;
      case R.id.ivLeft:
        mainPresenter
            .logEvents(this, LogType.PROFILE_BUTTON_CLICKED.name(), null);
        startActivity(new Intent(MainActivity.this, UserProfileActivity.class));
        break;
      case R.id.btn_help:
        mainPresenter.logEvents(this, LogType.HELP_BUTTON_CLICKED.name(),
            null);
        showPopupMenu(v);
        break;
      case R.id.view_all_task_button:
        mainPresenter.logEvents(this,
            LogType.HOME_SCREEN_VIEW_ALL_TASKS_CLICKED.name(),
            MainActivity.class.getName());

        // Preference values are cleared by clearPreferenceHelper before AllTaskActivity starts.
        clearPreferenceHelper();

        startActivity(new Intent(MainActivity.this, AllTaskActivity.class));
        overridePendingTransition(R.anim.stay, R.anim.slide_up_to_top);
        break;
      // This case is reached only when initViews attached the listener, that is, when adhoc pickup
      // is enabled.
      case R.id.ivadhocPickup:
        startActivity(new Intent(MainActivity.this, AdhocPickupListActivity.class));
        break;
    }
  }

  private void navigateToDestination(String streetName) {
    // Builds a navigation URI with the street name as the query and d as the mode. The intent is
    // tied to the maps package and started only when an activity resolves it; otherwise the
    // map-not-present message is shown.
    Uri gmmIntentUri = Uri.parse("google.navigation:q=" +
        streetName + "&mode=d");
    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
    mapIntent.setPackage("com.google.android.apps.maps");
    if (mapIntent.resolveActivity(getBaseContext().getPackageManager()) != null) {
      startActivity(mapIntent);
    } else {
      Toast.makeText(this, getResources().getString(R.string.map_not_present),
          Toast.LENGTH_SHORT).show();
    }
  }

  private void showPopupMenu(View view) {
    PopupMenu popup = new PopupMenu(this, view);
    MenuInflater inflater = popup.getMenuInflater();
    inflater.inflate(R.menu.menu_main, popup.getMenu());
    popup.show();

    // Each menu entry just shows a "Coming soon" toast and returns true to mark the click as
    // handled.
    popup.setOnMenuItemClickListener(item -> {
      Toast.makeText(MainActivity.this, "Coming soon", Toast.LENGTH_SHORT).show();
      return true;
    });
  }

  @TargetApi(Build.VERSION_CODES.M)
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions,
      int[] grantResults) {
    // Code 201 is the location request. Only the first result is read, since one permission is
    // asked for.
    switch (requestCode) {
      case 201: {
        if (grantResults.length > 0) {
          boolean accessFineLocation = grantResults[0] == PackageManager.PERMISSION_GRANTED;
          // A grant starts navigation to the current task's street. A denial shows a dialog only
          // while the system still offers a rationale, and its Allow button asks again with code
          // 201.
          if (accessFineLocation) {
            navigateToDestination(itemTask.getStreetName());
          } else {
            // Check Build Version is 23 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
              // show alert dialog if Android Version is 23 and above and if User is denied Location permission request
              if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_FINE_LOCATION)) {
                showMessageOKCancel(getResources().getString(R.string.allow_location_permission_navigate), (dialog, which) -> {
                  requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},
                      201);
                });
              }
            }
          }
        }
        break;
      }
    }

  }

  private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
    // Cancel passes a null listener, so it only dismisses the dialog.
    new AlertDialog.Builder(this)
        .setMessage(message)
        .setPositiveButton(getResources().getString(R.string.allow), okListener)
        .setNegativeButton(getResources().getString(R.string.cancel), null)
        .create()
        .show();
  }

  @Override
  public void onSuccess() {
    hideProgress();
    // Opens the ZXing scanner with PrioritizeTaskActivity as the capture screen and rotation
    // unlocked; a CREATED trip in onTaskListFetched starts the same scan.
    IntentIntegrator intentIntegrator = new IntentIntegrator(MainActivity.this);
    intentIntegrator.setOrientationLocked(false);
    intentIntegrator.setCaptureActivity(PrioritizeTaskActivity.class);
    intentIntegrator.initiateScan();
  }


  @Override
  public void onFailure(Throwable t) {
    hideProgress();
    // Errors clear the progress indicator and go to the inherited processError.
    processError(t);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Pairs with onAttachView in initDagger.
    mainPresenter.onDetachView();
  }

  @Override
  public void onTaskListFetched(Tasks tasks) {
    hideProgress();
    this.tasks = tasks;

    // The single stored Tasks record stands for the trip saved earlier, and comparing it with the
    // fresh list selects one of the four branches below.
    Tasks singleTask = new RushSearch().findSingle(Tasks.class);

    // Here there is no trip status and either no tasks or nothing stored, or a stored trip id
    // differs from the fetched one. The store is wiped and the swipe control asks for the next
    // trip, with the incentive row hidden.
    if ((tasks.getTripStatus() == null && (tasks.getTaskList().isEmpty() || singleTask == null)) ||
        (singleTask != null && tasks.getTripId() != singleTask.getTripId())) {
      clearDatabase();
      proSwipeBtn.setText(getString(R.string.next_trip));
      LinearLayout incentive = findViewById(R.id.incentive);
      incentive.setVisibility(View.GONE);
      showViewVisible();
    } else if (Objects.equals(tasks.getTripStatus(), TripStatus.CREATED.name())) {
      if (tasks.getTaskList().isEmpty()) {
        RushCore.getInstance().deleteAll(TaskList.class);
        RushCore.getInstance().deleteAll(TaskItem.class);
        RushCore.getInstance().deleteAll(Item.class);
      }

      List<TaskItem> taskItems = new RushSearch().find(TaskItem.class);
      if (taskItems == null || taskItems.size() == 0) {
        tasks.save();
      }

      PreferenceHelper.INSTANCE.setTripId(tasks.getTripId());
      IntentIntegrator intentIntegrator = new IntentIntegrator(MainActivity.this);
      intentIntegrator.setOrientationLocked(false);
      intentIntegrator.setCaptureActivity(PrioritizeTaskActivity.class);
      intentIntegrator.initiateScan();
    } else if (TripStatus.OUT_FOR_DELIVERY.name().equals(tasks.getTripStatus())
        && singleTask == null) {
      tasks.save();
      PreferenceHelper.INSTANCE.setTripId(tasks.getTripId());
      setProcess(tasks);
    } else {
      // Every other case keeps the stored data. The presenter updates status from the fetch, and
      // the reloaded stored record supplies the trip id and drives the screen.
      mainPresenter.updateStatus(tasks);
      singleTask = new RushSearch().findSingle(Tasks.class);
      PreferenceHelper.INSTANCE.setTripId(singleTask.getTripId());
      setProcess(singleTask);
    }

    // Any out-for-delivery list also requests the GPS configuration, whichever branch ran above.
    if (tasks.getTripStatus() != null && tasks.getTripStatus().equals(TripStatus.OUT_FOR_DELIVERY.name())) {
      mainPresenter.getGPSConfig();
    }

  }

  private void setProcess(Tasks singleTask) {
    // An out-for-delivery trip shows the task card only when TaskItem rows exist, and leaves the
    // layout as it was when none are stored; every other status shows the swipe control.
    if (TripStatus.OUT_FOR_DELIVERY.name().equals(singleTask.getTripStatus())) {
      List<TaskItem> items = new RushSearch().find(TaskItem.class);
      if (items != null && items.size() > 0) {
        showAddressLayout();
        setAddressView();
      }
    } else {
      showViewVisible();
    }
  }


  @Override
  protected void onResume() {
    super.onResume();
    // Fetches again on each resume, so the card refreshes after returning from task screens; a
    // pickup-assigned launch skips this.
    if (!pickupAssigned) {
      showProgress();
      mainPresenter.fetchTaskList();
    }
  }

  @SuppressLint("SetTextI18n")
  private void setAddressView() {

    totalItemTask = new RushSearch()
        .whereNotEqual("status", TaskStatus.BLOCKED.name())
        .and().whereNotEqual("status", TaskStatus.CANCELLED_BY_CUSTOMER.name())
        .orderAsc("priority")
        .find(TaskItem.class);

    // The task is chosen by fallback: a task in progress first, then the presenter's priority
    // task, then the stored CREATED task with the smallest priority value.
    itemTask = mainPresenter.getInProgressTasks();

    if (itemTask == null) {
      itemTask = mainPresenter.getPriorityTask();
      if (itemTask == null) {
        // Getting Next Item acc to task priority.
        itemTask = new RushSearch().whereEqual("status", TaskStatus.CREATED.name())
            .orderAsc("priority").findSingle(TaskItem.class);
      }
    }

    Log.d(TAG, "Tasks - " + itemTask);

    if (itemTask != null) {
      // While the task is at the location or in payment, the all-tasks button gets the invisible
      // background and both it and the adhoc icon are disabled.
      if (itemTask.getStatus().equals(AT_LOCATION.name()) ||
          itemTask.getStatus().equals(PAYMENT_INITIATED.name()) ||
          itemTask.getStatus().equals(PAYMENT_COMPLETED.name())) {
        viewAllTask.setBackgroundResource(R.drawable.invisible_button);
        viewAllTask.setEnabled(false);
        adhocPickup.setEnabled(false);
      }

      setAddress(itemTask, mainPresenter.getCompleteTasks());
    } else {
      // With no task left, the card and counter are hidden, the all-tasks button and the enabled
      // adhoc icon stay visible, and back is blocked.
      onBackPressed = true;
      currentTaskAddress.setVisibility(View.GONE);
      txtCurrentDeliver.setVisibility(GONE);
      viewAllTask.setVisibility(View.VISIBLE);
      if (PreferenceHelper.INSTANCE.getAdhocPickupEnabled()) {
        adhocPickup.setVisibility(View.VISIBLE);
      }

    }

  }

  @SuppressLint("SetTextI18n")
  private void setAddress(TaskItem itemTask, List<TaskItem> completed) {
    txtCurrentDeliver.setVisibility(View.VISIBLE);
    // The counter passes the completed count plus one and the filtered total; for example, 2
    // completed tasks and 5 in totalItemTask give 3 and 5.
    txtCurrentDeliver.setText(String.format(getString(R.string.current_orders), (completed.size() + 1), totalItemTask.size()));
    txt_deliver_to.setText(itemTask.getAddressType());
    txt_customer_name.setText(itemTask.getName());
    txt_address.setText(itemTask.getFlatNumber() + ", " + itemTask.getStreetName() + itemTask.getLandmark() + ", "
        + itemTask.getCity() + " (" + itemTask.getState() + ")" + ", " + itemTask.getPincode());
    // The slot line appears only when both slot ends are set. With packaging enabled, a non-empty
    // package id replaces the reference id, and setColor gets the text with "|" and the background
    // colour.
    if (itemTask.getSlotStart() != null && itemTask.getSlotEnd() != null) {
      TextView txtDeliverySlot = findViewById(R.id.txtDeliverySlot);
      txtDeliverySlot.setVisibility(View.VISIBLE);
      String id = itemTask.getReferenceId();
      String slot = getTimeString(itemTask.getSlotStart())
          + " - " + getTimeString(itemTask.getSlotEnd());
      if (PreferenceHelper.INSTANCE.getEnablePackaging() && itemTask.getPackageId() != null
          && !itemTask.getPackageId().isEmpty()) {
        id = itemTask.getPackageId();
      }

      String text = String.format(getString(R.string.order_id_slot), id, slot);
      setColor(txtDeliverySlot, text, "|", ContextCompat.getColor(this, R.color.background));
    }

    TextView pin = findViewById(R.id.pin);
    // The pin row is hidden unless masked info carries a pin.
    if (itemTask.getMaskedInfo() != null && itemTask.getMaskedInfo().getPin() != null) {
      pin.setText(String.format(getString(R.string.pin_code), itemTask.getMaskedInfo().getPin()));
    } else {
      pin.setVisibility(View.GONE);
    }

    // Pickup tasks relabel the destination heading; other types keep the layout's text.
    if (itemTask.getType().equals(PICKUP.name())) {
      TextView destinationTxt = findViewById(R.id.destination);
      destinationTxt.setText(R.string.pickup_address);
    }


  }

  @Override
  protected void onStop() {
    super.onStop();
    // Pairs with the registration in onStart, so broadcasts reach this screen only while it is
    // started.
    LocalBroadcastManager.getInstance(this).unregisterReceiver(broadCastReceiver);
  }

  @Override
  protected void onStart() {
    super.onStart();

    // The presenter is asked to update the token only when a non-empty FCM token is stored.
    if (!PreferenceHelper.INSTANCE.getFcmToken().isEmpty()) {
      mainPresenter.onTokenRefreshUpdate();
    }

    LocalBroadcastManager.getInstance(this).registerReceiver(broadCastReceiver,
        new IntentFilter(FIREBASE_MSG));
  }

  @Override
  public void onConnectivityListner(boolean isConnected) {
    showSnackBar(isConnected, findViewById(R.id.drawer_layout));
  }


  /**
   * This layout and showAddressLayout are opposites. This one shows the swipe control and assigned
   * panel and hides the card, counter, all-tasks button and adhoc icon, while the other reverses
   * that and shows the adhoc icon only when enabled.
   */
  private void showViewVisible() {
    proSwipeBtn.setVisibility(View.VISIBLE);
    task_assigned.setVisibility(View.VISIBLE);
    currentTaskAddress.setVisibility(View.GONE);
    viewAllTask.setVisibility(View.GONE);
    adhocPickup.setVisibility(View.GONE);
    txtCurrentDeliver.setVisibility(GONE);
  }

  private void showAddressLayout() {
    proSwipeBtn.setVisibility(View.GONE);
    task_assigned.setVisibility(View.GONE);
    currentTaskAddress.setVisibility(View.VISIBLE);
    viewAllTask.setVisibility(View.VISIBLE);
    txtCurrentDeliver.setVisibility(View.VISIBLE);
    if (PreferenceHelper.INSTANCE.getAdhocPickupEnabled()) {
      adhocPickup.setVisibility(View.VISIBLE);
    }
  }
}
