package unnamed;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.lifecycle.CoroutineLiveData;
import androidx.lifecycle.SavedStateHandlesProvider;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.work.Worker;

import com.belvetec.ang.cabinet.CabinetApi;
import com.belvetec.ang.cabinet.FastConnectDeviceLimitActivity;
import com.belvetec.ang.cabinet.FastConnectLegalActivity;
import com.belvetec.ang.cabinet.FastConnectLoginsActivity;
import com.belvetec.ang.cabinet.FastConnectNotificationsActivity;
import com.belvetec.ang.cabinet.FastConnectServersActivity;
import com.belvetec.ang.cabinet.FastConnectWhatsNewActivity;
import com.belvetec.ang.tv.TvMainActivity;

import io.github.g00fy2.quickie.QRScannerActivity;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;

/**
 * Deferred factory that runs one of many actions, chosen by kind on value. Each kind casts value
 * to its own type, so the kind and value type must match.
 */
public final class ProviderFactory implements CleanupAction {

    public final Object value;

    public final int kind;

    public ProviderFactory(int i, Object obj) {
        this.kind = i;
        this.value = obj;
    }

    @Override
    public Object invoke() {
        // Any Throwable, checked ones included, is rethrown unchanged by sneakyThrow.
        try {
            int i = this.kind;
            Cache cache = null;
            boolean defaultResult = false;
            UnitValue unit = UnitValue.INSTANCE;
            Object obj = this.value;
            switch (i) {
                case 0:
                    return new ArrayCollection((Object[]) obj);
                case 1:
                    return ValueSource.compute((ValueSource) obj);
                case 2:
                    return AnimationListenerBase.resolvePair((PairValue) obj);
                case 3:
                    // Opens a database that lives only in memory.
                    return ((RatingBarHelper) obj).openDatabase(":memory:");
                case 4:
                    return CoroutineLiveData.a((CoroutineLiveData) obj);
                case 5:
                    return FastConnectDeviceLimitActivity.onSlotBought((FastConnectDeviceLimitActivity) obj);
                case 6:
                    return FastConnectLegalActivity.createApi((FastConnectLegalActivity) obj);
                case 7:
                    return FastConnectLoginsActivity.createApi((FastConnectLoginsActivity) obj);
                case 8:
                    return FastConnectNotificationsActivity.createApi((FastConnectNotificationsActivity) obj);
                case 9:
                    return FastConnectServersActivity.onMeasureRequested((FastConnectServersActivity) obj);
                case 10:
                    return FastConnectWhatsNewActivity.loadHighlights((FastConnectWhatsNewActivity) obj);
                case 11: {
                    DatabaseHelperFactory factory = (DatabaseHelperFactory) obj;
                    String name = factory.name;
                    SQLiteOpenHelper helper;
                    // Only a named database with useNoBackupDirectory set is placed in the
                    // no-backup directory. A null name passes through unchanged and gives an
                    // in-memory database.
                    if (name != null && factory.useNoBackupDirectory) {
                        Context context = factory.context;
                        File noBackupFilesDir = context.getNoBackupFilesDir();
                        File file = new File(Objects.requireNonNull(noBackupFilesDir), name);
                        helper = new DatabaseOpenHelper(factory.context, file.getAbsolutePath(), new DrawableCallback(25), factory.callback, factory.allowDataLossOnRecovery);
                    } else {
                        helper = new DatabaseOpenHelper(factory.context, factory.name, new DrawableCallback(25), factory.callback, factory.allowDataLossOnRecovery);
                    }
                    helper.setWriteAheadLoggingEnabled(factory.writeAheadLoggingEnabled);
                    return helper;
                }
                case 12:
                    return (List) obj;
                case 13: {
                    Http2Session session = (Http2Session) obj;
                    try {
                        // Sends a ping. An IOException while writing fails the whole connection
                        // with PROTOCOL_ERROR.
                        session.frameWriter.ping(2, 0, false);
                    } catch (IOException e) {
                        ProtocolErrorCode errorCode = ProtocolErrorCode.PROTOCOL_ERROR;
                        session.failConnection(errorCode, errorCode, e);
                    }
                    return unit;
                }
                case 14: {
                    Context context = (Context) ((MatchResultHolder) obj).context;
                    // The cache size is 20% of the memory class, or 15% on low-RAM devices. If the
                    // service lookup fails, the 20% default stays.
                    double d = 0.2d;
                    try {
                        Object systemService = context.getSystemService(ActivityManager.class);
                        if (((ActivityManager) systemService).isLowRamDevice()) {
                            d = 0.15d;
                        }
                    } catch (Exception ignored) {
                    }
                    if (0.0d <= d && d <= 1.0d) {
                        TimeoutQueue timeoutQueue = new TimeoutQueue();
                        timeoutQueue.map = new LinkedHashMap<>();
                        // 256 MB is used if the memory class cannot be read.
                        int memoryClass = 256;
                        try {
                            Object systemService = context.getSystemService(ActivityManager.class);
                            ActivityManager activityManager = (ActivityManager) systemService;
                            // FLAG_LARGE_HEAP selects the large memory class
                            memoryClass = (context.getApplicationInfo().flags & 0x100000) != 0
                                    ? activityManager.getLargeMemoryClass() : activityManager.getMemoryClass();
                        } catch (Exception ignored) {
                        }
                        // The size is a fraction of the memory class in bytes. For example, 0.2 ×
                        // 256 × 1048576 gives 53687091 bytes.
                        long size = (long) (d * (memoryClass * 1048576L));
                        // A size of zero or less gives the unsized layer instead of a sized cache.
                        CacheLayer layer = size > 0L ? new SizedCache(size, timeoutQueue) : new DrawableCallback(21, timeoutQueue);
                        cache = new Cache(layer, timeoutQueue);
                    } else {
                        CoroutineErrors.fail("percent must be in the range [0.0, 1.0].");
                    }
                    return cache;
                }
                case 15: {
                    TaskHandle handle = ((HandleHolder) obj).handle;
                    // True when the task never started or is already done.
                    return !handle.isStarted() || handle.isCompleted() ? true : defaultResult;
                }
                case 16:
                    return new HolderAdapter((RunnableHolder) obj);
                case 17: {
                    PolymorphicHolder holder = (PolymorphicHolder) obj;
                    DescriptorImpl descriptor = ChannelFactory.buildDescriptor("kotlinx.serialization.Polymorphic", DescriptorKinds.OPEN, new Descriptor[0], new DescriptorBuilder(11, holder));
                    ClassReference baseClass = (ClassReference) holder.baseClass;
                    return new ContextualDescriptor(descriptor, baseClass);
                }
                case 18: {
                    Activity activity = (QRScannerActivity) obj;
                    int marker = QRScannerActivity.W;
                    activity.finish();
                    return unit;
                }
                case 19: {
                    ResourceFs resourceFs = (ResourceFs) obj;
                    ClassLoader loader = resourceFs.classLoader;
                    FileSystemBase systemFileSystem = resourceFs.systemFileSystem;
                    // Directory roots are class-path entries that use the file protocol. Entries
                    // using any other protocol are skipped.
                    Enumeration<URL> resources = loader.getResources("");
                    ArrayList list = Collections.list(resources);
                    ArrayList directoryRoots = new ArrayList<>();
                    int size = list.size();
                    int index = 0;
                    while (index < size) {
                        Object element = list.get(index);
                        index++;
                        URL url = (URL) element;
                        PairValue root;
                        if (!Compare.areEqual(url.getProtocol(), "file")) {
                            root = null;
                        } else {
                            String separator = FilePath.SEPARATOR;
                            URI uri = url.toURI();
                            String path = new File(uri).toString();
                            FilePath filePath = PathParser.toPath(path);
                            root = new PairValue(systemFileSystem, filePath);
                        }
                        if (root != null) {
                            directoryRoots.add(root);
                        }
                    }
                    Enumeration<URL> manifests = loader.getResources("META-INF/MANIFEST.MF");
                    ArrayList manifestList = Collections.list(manifests);
                    ArrayList jarRoots = new ArrayList<>();
                    int manifestCount = manifestList.size();
                    int manifestIndex = 0;
                    while (manifestIndex < manifestCount) {
                        Object element = manifestList.get(manifestIndex);
                        manifestIndex++;
                        URL url = (URL) element;
                        String urlString = url.toString();
                        PairValue root;
                        int bangIndex;
                        // A jar root needs a jar:file: URL with a "!". The text between the "jar:"
                        // prefix and the last "!" is the jar file URI, which is opened as a zip
                        // file system.
                        if (StringChecks.startsWith(urlString, "jar:file:", false) && (bangIndex = StringSearch.lastIndexOf(6, urlString, "!")) != -1) {
                            String separator = FilePath.SEPARATOR;
                            URI uri = URI.create(urlString.substring(4, bangIndex));
                            String path = new File(uri).toString();
                            ZipFs zipFs = ZipOpener.openZip(PathParser.toPath(path), systemFileSystem, new EntryPredicate(18));
                            FilePath rootPath = ResourceFs.ROOT;
                            root = new PairValue(zipFs, rootPath);
                        } else {
                            root = null;
                        }
                        if (root != null) {
                            jarRoots.add(root);
                        }
                    }
                    // Directory roots come first, then jar roots.
                    return ListOps.concat(directoryRoots, jarRoots);
                }
                case 20:
                    return SavedStateHandlesProvider.a((ViewModelStoreOwner) obj);
                case 21: {
                    StateRegistryOwner owner = (StateRegistryOwner) obj;
                    owner.getLifecycle().addObserver(new StateRegistryObserver(owner));
                    return unit;
                }
                case 22:
                    // Kinds 22 and 23 exit the switch and return value. Kind 23 first replaces it
                    // with the computed hash code.
                    break;
                case 23: {
                    DescriptorImpl descriptor = (DescriptorImpl) obj;
                    obj = ChannelFactory.computeHashCode(descriptor, descriptor.typeParameters);
                    break;
                }
                case 24: {
                    Context context = (TvMainActivity) obj;
                    int marker = TvMainActivity.classMarker;
                    return new CabinetApi(Objects.requireNonNull(context.getApplicationContext()));
                }
                case 25: {
                    TabRowBinder binder = (TabRowBinder) obj;
                    int marker = TvMainActivity.classMarker;
                    // Binds three tab rows. Only the third one gets TRUE.
                    binder.bind(2131361941, 2131362345, 2131362396, Boolean.FALSE);
                    binder.bind(2131361918, 2131362347, 2131362398, Boolean.FALSE);
                    binder.bind(2131361944, 2131362346, 2131362397, Boolean.TRUE);
                    return unit;
                }
                case 26:
                    TaskUtils.process((TaskItem) obj);
                    return unit;
                default:
                    // Any kind above 26 treats value as a Worker.
                    return ((Worker) obj).a();
            }
            return obj;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
