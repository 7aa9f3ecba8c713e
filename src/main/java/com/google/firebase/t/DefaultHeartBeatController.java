/*
 * Stores a heartbeat on each registration, made of the current time and user agent, and later
 * drains all stored heartbeats into one gzip-compressed, URL-safe base64 header string.
 * registerHeartBeat and getHeartBeatsHeader hand their work to a background executor and return
 * tasks, while getHeartBeatCode runs on the calling thread. All three reach HeartBeatInfoStorage
 * through storageProvider inside one shared lock. Both task methods complete at once without
 * touching storage while the device user is still locked, and registration also does nothing when
 * the consumer set is empty.
 */
package com.google.firebase.t;

import android.content.Context;
import android.util.Base64;
import android.util.Base64OutputStream;

import androidx.core.os.UserManagerCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;
import com.google.firebase.heartbeatinfo.HeartBeatConsumer;
import com.google.firebase.heartbeatinfo.HeartBeatResult;
import com.google.firebase.inject.Provider;
import com.google.firebase.platforminfo.UserAgentPublisher;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves both the stored-heartbeat header (HeartBeatController) and the heartbeat code
 * (HeartBeatInfo). All storage access is serialized on this instance's monitor.
 */
public class DefaultHeartBeatController implements HeartBeatController, HeartBeatInfo {
  /**
   * Read inside each locked section. With the private constructor, every get() builds a new
   * HeartBeatInfoStorage for the same context and persistence key.
   */
  private final Provider<HeartBeatInfoStorage> storageProvider;
  /**
   * Only its size is read: an empty set turns registerHeartBeat into a no-op.
   */
  private final Set<HeartBeatConsumer> consumers;
  private final Executor backgroundExecutor;
  private final Provider<UserAgentPublisher> userAgentProvider;
  private final Context applicationContext;

  private static final ThreadFactory THREAD_FACTORY =
      runnable -> new Thread(runnable, "heartbeat-information-executor");

  /**
   * The pool has no core threads, at most one thread and an unbounded queue, so tasks run one at a
   * time in submission order and the idle thread exits after 30 seconds.
   */
  private DefaultHeartBeatController(Context context, String persistenceKey, Set<HeartBeatConsumer> set, Provider<UserAgentPublisher> userAgentPublisher) {
    // The lambda defers building HeartBeatInfoStorage until get() is called on the provider.
    this(() -> new HeartBeatInfoStorage(context, persistenceKey),
        set,
        new ThreadPoolExecutor(
            /* corePoolSize = */ 0,
            /* maximumPoolSize = */ 1,
            /* keepAliveTime = */ 30,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue<Runnable>(),
            THREAD_FACTORY), userAgentPublisher, context);
  }

  /**
   * Registered under three types so one instance serves both interfaces. UserAgentPublisher comes
   * in as a provider, so it is resolved only when a heartbeat is stored.
   */
  public static Component<DefaultHeartBeatController> component() {
    Component.Builder<DefaultHeartBeatController> builder =
        Component.builder(DefaultHeartBeatController.class, HeartBeatController.class, HeartBeatInfo.class);
    builder.add(Dependency.required(Context.class));
    builder.add(Dependency.required(FirebaseApp.class));
    builder.add(Dependency.setOf(HeartBeatConsumer.class));
    builder.add(Dependency.requiredProvider(UserAgentPublisher.class));
    builder.factory(
        container -> {
          Context context = container.get(Context.class);
          // The storage is keyed per FirebaseApp instance through its getPersistenceKey() value.
          String persistenceKey = container.get(FirebaseApp.class).getPersistenceKey();

          return new DefaultHeartBeatController(
              context,
              persistenceKey,
              container.setOf(HeartBeatConsumer.class),
              container.getProvider(UserAgentPublisher.class));
        });

    return builder.build();
  }

  @Override
  public Task<String> getHeartBeatsHeader() {
    // Until the user unlocks the device, the header is an empty string and stored heartbeats stay
    // for a later call.
    if (!UserManagerCompat.isUserUnlocked(applicationContext)) {
      return Tasks.forResult("");
    }
    return Tasks.call(
        backgroundExecutor,
        () -> {
              // Same monitor as getHeartBeatCode() and the task in registerHeartBeat(), so reading
              // and clearing cannot interleave with a write.
              synchronized (this) {
                HeartBeatInfoStorage storage = storageProvider.get();
                List<HeartBeatResult> storedHeartBeats = storage.getAllHeartBeats();
                // Clearing right after the read, under the lock, puts each heartbeat in at most
                // one header. If the encoding below throws, the task fails with storage already
                // cleared.
                storage.deleteAllHeartBeats();

                // Builds {"heartbeats":[{"agent":...,"dates":[...]}],"version":"2"}; with nothing
                // stored the array is empty and a header is still produced.
                JSONArray heartBeatArray = new JSONArray();
                for (int i = 0; i < storedHeartBeats.size(); i++) {
                  HeartBeatResult heartBeat = storedHeartBeats.get(i);
                  JSONObject heartBeatJson = new JSONObject();
                  heartBeatJson.put("agent", heartBeat.getUserAgent());
                  heartBeatJson.put("dates", new JSONArray(heartBeat.getUsedDates()));
                  heartBeatArray.put(heartBeatJson);
                }
                JSONObject root = new JSONObject();
                root.put("heartbeats", heartBeatArray);
                root.put("version", "2");

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                // Bytes flow from UTF-8 JSON to gzip to base64 to the buffer. Closing runs in
                // reverse order, so gzip writes its trailer before base64 emits its last
                // characters; that is why the buffer is read only after this block.
                try (Base64OutputStream base64OutputStream =
                     new Base64OutputStream(byteArrayOutputStream, Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE);
                     GZIPOutputStream gzipOutputStream =
                     new GZIPOutputStream(base64OutputStream)) {
                  gzipOutputStream.write(root.toString().getBytes("UTF-8"));
                }

                return byteArrayOutputStream.toString("UTF-8");
              }
            });
  }

  /**
   * May wait for a lock held by a background task. currentSdk is not read: the result is GLOBAL,
   * after postHeartBeatCleanUp, when storage says one is due now, and NONE otherwise.
   */
  @Override
  public synchronized HeartBeatInfo.HeartBeat getHeartBeatCode(String currentSdk) {
    long now = System.currentTimeMillis();

    HeartBeatInfoStorage storage = storageProvider.get();
    if (storage.shouldSendGlobalHeartBeat(now)) {
      storage.postHeartBeatCleanUp();
      return HeartBeatInfo.HeartBeat.GLOBAL;
    }
    return HeartBeatInfo.HeartBeat.NONE;
  }

  public Task<Void> registerHeartBeat() {
    if (consumers.size() <= 0) {
      return Tasks.forResult(null);
    }

    if (!UserManagerCompat.isUserUnlocked(applicationContext)) {
      return Tasks.forResult(null);
    }

    return Tasks.call(
        backgroundExecutor,
        () -> {
          // Locks the outer instance explicitly, the same monitor that the synchronized
          // getHeartBeatCode uses.
          synchronized (DefaultHeartBeatController.this) {
            storageProvider.get().storeHeartBeat(System.currentTimeMillis(), userAgentProvider.get().getUserAgent());
            return null;
          }
        });
  }

  /**
   * Takes every collaborator directly; the private constructor supplies the real storage, executor
   * and context.
   */
  DefaultHeartBeatController(
      Provider<HeartBeatInfoStorage> heartBeatInfoStorage,
      Set<HeartBeatConsumer> registrants,
      Executor executor,
      Provider<UserAgentPublisher> userAgentPublisher,
      Context context) {
    this.storageProvider = heartBeatInfoStorage;
    this.consumers = registrants;
    this.backgroundExecutor = executor;
    this.userAgentProvider = userAgentPublisher;
    this.applicationContext = context;
  }
}
