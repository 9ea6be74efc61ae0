/*
 * Runs Task objects at delayed or periodic times, using one AlarmManager alarm and a private
 * worker thread. schedule and removeTask change a shared Vector of tasks under the instance lock
 * and then post a schedule request. On the worker thread, doSchedule sorts the tasks by expireTime
 * and arms one RTC alarm for the earliest due group. When that alarm's broadcast arrives,
 * runReadyTasks hands due tasks to a thread pool. Each result is posted back to the worker thread,
 * where handleTaskResult finishes or re-times the task. Task callbacks go to the main thread, and
 * a connectivity receiver holds back tasks that need a network.
 */
package android.taobao.taskmanager;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.taobao.common.AppGlobals;
import android.taobao.threadpool2.ThreadPool;
import android.taobao.util.Logger2;
import android.text.TextUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Acts both as the receiver of its own alarm broadcast and as the comparator that sorts the queue
 * by expireTime.
 */
public class TaskManager extends BroadcastReceiver implements Comparator {

  /**
   * Read from AppGlobals when the singleton is built, so AppGlobals must already hold a context
   * before getInstance is first called.
   */
  private Context context = AppGlobals.getInstance().getContext();

  private AlarmManager alarmManager;
  private PendingIntent alarmIntent;
  private static String taskAction;
  private Thread workerThread;
  /**
   * Volatile because it is set on the worker thread but read from callers' threads; it stays null
   * until that thread has prepared its Looper.
   */
  private volatile Handler workerHandler;
  private Handler callbackHandler;
  private List<Task> tasks;

  /**
   * Time of the alarm currently armed. doSchedule skips re-arming when the new time equals it, and
   * onReceive clears it to 0 once the alarm fires.
   */
  private long nextScheduleTime;
  private ThreadPool threadPool;
  private NetworkChangeListener networkListener;
  /**
   * Set when a schedule is requested before workerHandler exists; the worker thread consumes the
   * flag right after creating the handler.
   */
  private AtomicBoolean pendingSchedule;

  public int compare(Object o1, Object o2) {
    Task task1 = (Task) o1;
    Task task2 = (Task) o2;
    return compareByTime(task1, task2);
  }

  private static class InstanceHolder {
    public static TaskManager instance = new TaskManager();
  }

  private TaskManager() {

    // The receiver filter and the alarm intent must use the same action string; when there is no
    // unique tag, a random int forms the suffix.
    if (TextUtils.isEmpty(AppGlobals.getInstance().getUniqueTag())) {
      taskAction = "action_start_task_msg:" + new Random().nextInt();
    } else {
      taskAction = "action_start_task_msg:" + AppGlobals.getInstance().getUniqueTag();
    }

    context.registerReceiver(this, new IntentFilter(taskAction));

    alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    // Uses the same request code and intent every time, so the cancel calls in doSchedule and
    // removeTaskFromQueue match the alarm set earlier.
    alarmIntent = PendingIntent.getBroadcast(context, 0, new Intent(taskAction),
        PendingIntent.FLAG_UPDATE_CURRENT);

    // Vector only synchronizes single calls; multi-step changes to the queue rely on the instance
    // lock instead.
    tasks = new Vector<Task>();

    pendingSchedule = new AtomicBoolean(false);
    workerThread = new Thread(new Runnable() {

      public void run() {
        Looper.prepare();
        workerHandler = new Handler() {
          public void handleMessage(Message msg) {

            if (msg.what == MSG_ID_DO_SCHEDULE) {
              doSchedule();
            } else if (msg.what == MSG_ID_RUN_READY_TASK) {
              runReadyTasks();
            } else if (msg.what == MSG_ID_QUIT) {
              Looper.myLooper().quit();
            } else if (msg.what == MSG_ID_TASK_RESULT) {

              if (msg.obj != null && msg.obj instanceof Task) {
                handleTaskResult((Task) msg.obj, msg.arg1 > 0);
              }
            }
          }
        };

        // a schedule requested before the worker handler existed is run now
        if (pendingSchedule.getAndSet(false)) {
          requestSchedule();
        }

        Looper.loop();
      }
    }, "task_manager_thread");

    workerThread.setPriority(Thread.MIN_PRIORITY);
    workerThread.setDaemon(true);
    workerThread.start();

    // Task callbacks run on the main looper, never on the worker thread or the pool threads.
    callbackHandler = new Handler(context.getMainLooper()) {

      @Override
      public void handleMessage(Message msg) {
        if (msg.what == MSG_ID_TASK_EXPIRED) {

          if (msg.obj != null && msg.obj instanceof Task) {
            ((Task) msg.obj).onExpired();
          }
        } else if (msg.what == MSG_ID_TASK_BEGIN) {

          if (msg.obj != null && msg.obj instanceof Task) {
            ((Task) msg.obj).onBegin();
          }
        } else if (msg.what == MSG_ID_TASK_END) {

          if (msg.obj != null && msg.obj instanceof Task) {
            ((Task) msg.obj).onEnd();
          }
        }
      };
    };

    // connected starts as false, so tasks that require a network are skipped until this receiver
    // reports a connection.
    networkListener = new NetworkChangeListener();
    context.registerReceiver(networkListener, new IntentFilter(
        ConnectivityManager.CONNECTIVITY_ACTION));

    threadPool = new ThreadPool(1);
    threadPool.setPoolSize(4);
  }

  public static TaskManager getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * Returns -1 for a null task or a negative delay, period or priority. Returns -2 once 32 tasks
   * are queued, -4 if an equal task is queued (unless the UPDATE flag is given), and otherwise the
   * insertTask result. Delay is in ms
   * from now, e.g. delay 5000 at now=1000000 gives expireTime 1005000. A period of 0 means the
   * task runs once.
   */
  public synchronized int schedule(Task task, long delay, long period, int priority, int insertFlag) {

    if (task == null || delay < 0 || period < 0 || priority < 0) {
      return -1;
    }

    // The cap is checked before duplicates, so with 32 tasks queued even an UPDATE of an already
    // queued task returns -2.
    if (tasks.size() >= MAX_TASK_NUM) {
      return -2;
    }

    // contains uses equals, so with any flag other than UPDATE an equal but distinct object is
    // also refused.
    if (insertFlag != INSERT_FLAG_UPDATE_IF_DUPLICATED && tasks.contains(task)) {
      return -4;
    }

    task.expireTime = System.currentTimeMillis() + delay;

    task.period = period;
    task.delay = delay;

    task.priority.set(priority);

    return insertTask(task, insertFlag);
  }

  private int insertTask(Task task, int insertFlag) {

    int rt = 0;

    boolean bFound = true;

    // UPDATE matches by equals and moves the new timing into the queued object instead of adding a
    // second entry. For example, a finished one-shot task scheduled again with delay 2000 becomes
    // WAITING with runCount 0, is due at now+2000, and runs once more.
    if (INSERT_FLAG_UPDATE_IF_DUPLICATED == insertFlag) {

      Task tasksArray[] = new Task[tasks.size()];
      tasks.toArray(tasksArray);

      Task existTask = null;
      for (Task t : tasksArray) {

        if (t.equals(task)) {
          existTask = t;
          break;
        }
      }

      if (existTask != null) {
        existTask.expireTime = task.expireTime;
        existTask.delay = task.delay;
        existTask.period = task.period;
        // This assigns the new task's priority holder itself, so both objects share it from here
        // on.
        existTask.priority = task.priority;
        existTask.status.set(STATUS_WAITING);
        existTask.runCount.set(0);
        task = existTask;
        bFound = false;
      }
    } else if (INSERT_FLAG_IGNORE_IF_DUPLICATED == insertFlag) {

      Task tasksArray[] = new Task[tasks.size()];
      tasks.toArray(tasksArray);

      for (Task t : tasksArray) {

        if (t == task) {
          return -4;
        }
      }

    }

    if (bFound) {
      tasks.add(task);
    }

    requestSchedule();

    return rt;
  }

  /**
   * Returns 0 after removing the task and rescheduling, -1 for null, and -3 if this exact object
   * is not queued.
   */
  public synchronized int removeTask(Task task) {

    int rt = removeTaskFromQueue(task);

    if (rt == 0) {
      requestSchedule();
    }

    return rt;
  }

  /**
   * Matches by identity. It is synchronized so that the snapshot index still points at the same
   * element when remove(index) runs. A removed task is marked FINISHED, its onExpired callback is
   * posted to the main thread, and the alarm is cancelled once the queue is empty.
   */
  private synchronized int removeTaskFromQueue(Task task) {
    if (task == null) {
      return -1;
    }

    Task tasksArray[] = new Task[tasks.size()];
    tasks.toArray(tasksArray);

    int index = 0;
    for (Task t : tasksArray) {
      if (t == task) {
        tasks.remove(index);

        task.status.set(STATUS_FINISHED);
        dispatchCallback(task, MSG_ID_TASK_EXPIRED);

        if (tasks.size() == 0) {

          alarmManager.cancel(alarmIntent);
        }

        return 0;
      }
      ++index;
    }

    return -3;
  }

  void dispatchCallback(Task task, int what) {

    if (callbackHandler != null) {
      Message msg = Message.obtain();
      msg.what = what;
      msg.obj = task;
      callbackHandler.sendMessage(msg);
    }
  }

  /**
   * Posts a schedule pass to the worker thread. If the handler does not exist yet, it sets
   * pendingSchedule so the worker runs the pass itself once it is ready.
   */
  private void requestSchedule() {

    if (workerHandler != null) {
      Logger2.log(TAG, "send schedule");

      workerHandler.sendEmptyMessage(MSG_ID_DO_SCHEDULE);
    } else {

      pendingSchedule.set(true);
      // Checks again in case the handler appeared after the first test; getAndSet lets only one
      // side send for the flag.
      if (workerHandler != null && pendingSchedule.getAndSet(false)) {
        workerHandler.sendEmptyMessage(MSG_ID_DO_SCHEDULE);
      }
    }
  }

  /**
   * Runs on the worker thread. An overdue task sets the alarm to now+100 ms. Otherwise the alarm
   * goes to the earliest eligible expireTime, or later to an exact-alarm task's time if one falls
   * within 60 s of it. E.g. at now=1000 with non-exact tasks at 5000, 30000 and 70000:
   * checked=5000, 30000 is below 65000, 70000 is not, so the alarm is 5000. If the 30000 task were
   * exact, the alarm would be 30000.
   */
  private void doSchedule() {
    Logger2.log(TAG, "doSchedule");

    synchronized (this) {
      // Sorted under the lock because schedule and removeTask change the list while holding it.
      Collections.sort(tasks, this);
    }

    long current = System.currentTimeMillis();

    Task tasksArray[] = new Task[tasks.size()];
    tasks.toArray(tasksArray);

    long checkedTimeStamp = 0;

    // tasks due within ALARM_MAX_DELTA_TIME of the earliest one share a single alarm,
    // unless one of them needs an exact alarm
    for (Task t : tasksArray) {

      // Eligible tasks are WAITING and either periodic or not yet run.
      if (t != null && (t.status.get() == STATUS_WAITING)
          && (t.period > 0 || t.runCount.get() < 1)) {
        if (t.requiresNetwork() && !networkListener.connected) {
          continue;
        }

        if (t.expireTime <= current) {

          Logger2.log(TAG, "expire:" + t.expireTime);
          checkedTimeStamp = current + 100;
          break;
        } else if (checkedTimeStamp == 0) {

          checkedTimeStamp = t.expireTime;
          if (t.isExactAlarm()) {
            break;
          }
        } else {

          if (t.expireTime < checkedTimeStamp + ALARM_MAX_DELTA_TIME) {

            if (t.isExactAlarm()) {
              checkedTimeStamp = t.expireTime;
              break;
            }

          } else {
            break;
          }
        }
      }
    }

    // Re-armed only when the time has changed; cancel followed by set keeps a single pending
    // alarm.
    if (checkedTimeStamp != 0 && nextScheduleTime != checkedTimeStamp) {

      Date nt = new Date();
      nt.setTime(checkedTimeStamp);
      Logger2.log(TAG, "next time:" + nt.toLocaleString());

      nextScheduleTime = checkedTimeStamp;

      alarmManager.cancel(alarmIntent);
      alarmManager.set(AlarmManager.RTC, nextScheduleTime, alarmIntent);
    }
  }

  /**
   * Runs on the worker thread after the alarm fires. A task starts if it is due within 60 s, but
   * an exact-alarm task starts only once it is due. Continuing the example at now=5000, the 5000
   * and 30000 tasks start and the 70000 one waits. Setting READY keeps a running task from being
   * started twice.
   */
  private void runReadyTasks() {

    Task tasksArray[] = new Task[tasks.size()];
    tasks.toArray(tasksArray);

    for (final Task task : tasksArray) {
      long current = System.currentTimeMillis();

      if (task != null && (task.status.get() == STATUS_WAITING)) {

        if (task.expireTime - current <= ALARM_MAX_DELTA_TIME
            && (task.isExactAlarm() == false || task.expireTime <= current)) {
          if (task.requiresNetwork() && !networkListener.connected) {
            continue;
          }

          task.status.set(STATUS_READY);
          threadPool.execute(new Runnable() {
            public void run() {
              // Runs on a pool thread. A one-shot task counts as a success whatever execute
              // returns, and the result goes back to the worker thread for handleTaskResult.
              boolean success = task.execute();
              if (task.period <= 0) {
                success = true;
              }
              task.runCount.getAndIncrement();
              if (workerHandler != null) {
                Message msg = Message.obtain();
                msg.what = MSG_ID_TASK_RESULT;
                msg.obj = task;
                msg.arg1 = success ? 1 : 0;
                workerHandler.sendMessage(msg);
              }
            }
          }, 1);
        }
      }
    }

    // Reschedules for the tasks that are still waiting.
    requestSchedule();
  }

  /**
   * Clearing nextScheduleTime lets the next doSchedule arm an alarm even when it falls at the same
   * time as before.
   */
  public void onReceive(Context context, Intent intent) {

    String action = intent.getAction();

    if (taskAction.equals(action)) {
      Logger2.log(TAG, "onReceive " + taskAction);
      if (workerHandler != null) {
        nextScheduleTime = 0;
        workerHandler.sendEmptyMessage(MSG_ID_RUN_READY_TASK);
      }
    }
  }

  /**
   * Runs on the worker thread. A success finishes the task, and it stays in the queue unless
   * removeOnComplete is true. So a periodic task is re-timed only when execute returns false: e.g.
   * period 30000 at now 100000 gives expireTime 130000.
   */
  private void handleTaskResult(Task task, boolean success) {

    if (success) {

      task.status.set(STATUS_FINISHED);

      if (task.removeOnComplete()) {
        removeTaskFromQueue(task);
      }
    } else {

      task.status.set(STATUS_WAITING);

      if (task.period <= 0) {

        task.status.set(STATUS_FINISHED);
        task.expireTime = 0;
      } else {

        task.expireTime = System.currentTimeMillis() + task.period;

        task.status.set(STATUS_WAITING);

        requestSchedule();
      }
    }
  }

  /**
   * Orders by ascending expireTime; equal times give 0, so Collections.sort keeps their existing
   * order.
   */
  public int compareByTime(Task one, Task another) {
    return one.expireTime < another.expireTime ? -1
        : (one.expireTime == another.expireTime ? 0 : 1);
  }

  /**
   * A connection on either mobile or Wi-Fi counts. A reschedule is requested only on connect, so
   * tasks that were skipped for lack of network then get an alarm.
   */
  private class NetworkChangeListener extends BroadcastReceiver {
    boolean connected = false;

    public void onReceive(Context context, Intent intent) {
      Logger2.log(TAG, "NetworkChangeListener action:" + intent.getAction() + "---"
          + intent.getStringExtra("reason"));
      ConnectivityManager cm = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);

      if (cm != null) {

        boolean connect = false;

        NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null) {
          NetworkInfo.DetailedState states = info.getDetailedState();
          if (NetworkInfo.DetailedState.CONNECTED == states) {
            connect = true;
          }
        }

        info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (info != null) {
          NetworkInfo.DetailedState states = info.getDetailedState();
          if (NetworkInfo.DetailedState.CONNECTED == states) {
            connect = true;
          }
        }

        if (connect) {
          requestSchedule();
        }
        connected = connect;
      }

    }
  }

  private static final String TAG = "TaskManager";

  private static final int STATUS_WAITING = 0;
  private static final int STATUS_READY = 1;

  private static final int STATUS_FINISHED = 3;

  private static final int MSG_ID_DO_SCHEDULE = 100;
  private static final int MSG_ID_RUN_READY_TASK = 101;
  private static final int MSG_ID_TASK_RESULT = 107;
  private static final int MSG_ID_QUIT = 106;

  private static final int MSG_ID_TASK_EXPIRED = 103;
  private static final int MSG_ID_TASK_BEGIN = 104;
  private static final int MSG_ID_TASK_END = 105;

  /**
   * Window in ms, here 60 s, within which tasks are grouped under one alarm.
   */
  private static final long ALARM_MAX_DELTA_TIME = 60000;
  private static final int MAX_TASK_NUM = 32;
  private static final int INSERT_FLAG_UPDATE_IF_DUPLICATED = 1;
  private static final int INSERT_FLAG_IGNORE_IF_DUPLICATED = 2;

}
