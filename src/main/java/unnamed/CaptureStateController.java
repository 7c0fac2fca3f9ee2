/*
 * Serves two roles, chosen by the constructor. Built with no arguments, it gathers serializer
 * registrations in five hash maps, build hands them to a ModuleSnapshot, and registerAll merges
 * another snapshot in while rejecting conflicting duplicates. Built with a capture session, a
 * LiveData and a state source, the same fields hold those objects instead. In that role,
 * onStateChanged starts or cancels a capture chain as the device opens or closes, and updateState
 * publishes changes. The casts in each method assume the field contents set by that method's own
 * role.
 */
package unnamed;

import androidx.lifecycle.MutableLiveData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.Future;

public final class CaptureStateController implements StateObserver {
    /**
     * Contextual serializers by key in the registry role; the CaptureSession in the stream role.
     */
    public final Object contextualSerializers;
    /**
     * Base class to (concrete class to serializer) maps, or the MutableLiveData that receives
     * stream states.
     */
    public final Object polymorphicSerializers;
    /**
     * Default serializer providers by key, or the last published StreamState, read and written
     * under this object's monitor.
     */
    public Serializable state;
    /**
     * Base class to (serial name to serializer) maps, or the StateSource.
     */
    public final Object polymorphicSerialNames;
    /**
     * Default deserializer providers, or the pending readiness future; it stays null in the stream
     * role until a chain starts.
     */
    public Object deserializers;
    /**
     * Registry role: set when a contextual key is an interface. Stream role: set when a capture
     * chain starts, and cleared only by a closing state.
     */
    public boolean active;

    public CaptureStateController() {
        contextualSerializers = new HashMap();
        polymorphicSerializers = new HashMap();
        state = new HashMap();
        polymorphicSerialNames = new HashMap();
        deserializers = new HashMap();
    }

    /**
     * Seeds state from the LiveData's current value, so a later updateState with an equal value
     * posts nothing.
     */
    public CaptureStateController(CaptureSession captureSession, MutableLiveData<StreamState> state, StateSource stateSource) {
        active = false;
        contextualSerializers = captureSession;
        polymorphicSerializers = state;
        polymorphicSerialNames = stateSource;
        synchronized (this) {
            this.state = (StreamState) state.getValue();
        }
    }
    
    /**
     * Registering an entry equal to the one already under kClass just replaces it, while a
     * different entry throws BaseException. Example: registering P for key K twice succeeds, then
     * Q for K throws. An interface key sets active.
     */
    public static void putContextual(CaptureStateController module, TypeKey kClass, SerializerEntry serializer) {
        HashMap serializers = (HashMap) module.contextualSerializers;
        TypeKey<?> key = (TypeKey) kClass;
        SerializerEntry<?> registered = (SerializerEntry) serializers.get(key);
        if (registered == null || registered.equals(serializer)) {
            serializers.put(key, serializer);
            if (DrawableUtils.toJavaClass(kClass).isInterface()) {
                module.active = true;
            }
        } else {
            throw new BaseException("Contextual serializer or serializer provider for " + kClass + " already registered in this module");
        }
    }

    public final ModuleSnapshot build() {
        return new ModuleSnapshot((HashMap) this.contextualSerializers, (HashMap) this.polymorphicSerializers, (HashMap) this.state, (HashMap) this.polymorphicSerialNames, (HashMap) this.deserializers, this.active);
    }

    public final void registerContextualProvider(TypeKey kClass, UnaryFunction provider) {
        Objects.requireNonNull(kClass, "kClass");
        putContextual(this, kClass, new ProviderSerializer(provider));
    }

    /**
     * Merges in four passes, each applying the same duplicate rules as single registration. A
     * conflict throws partway through, and the entries merged before it stay in place.
     */
    public final void registerAll(ModuleSnapshot other) {
        // --- 1. Register contextual serializers (from 'other' module) ---
        for (Map.Entry<TypeKey<?>, SerializerEntry<?>> entry : ((Map<TypeKey<?>, SerializerEntry<?>>)other.contextualSerializers).entrySet()) {
            TypeKey<?> key = entry.getKey();
            SerializerEntry<?> value = entry.getValue();
            // Schema serializers are re-wrapped around the same schema; provider serializers go
            // through registerContextualProvider.
            if (value instanceof SchemaSerializer) {
                Objects.requireNonNull(key, "kClass");
                SchemaSerializer<?> schemaValue = (SchemaSerializer<?>) value;
                SchemaEntry<?> serializer = schemaValue.schema;
                putContextual(this, key, new SchemaSerializer(serializer));
            } else if (value instanceof ProviderSerializer) {
                registerContextualProvider(key, ((ProviderSerializer) value).provider);
            } else {
                // Any other entry kind ends the merge here, so the polymorphic and default passes
                // do not run if fail returns.
                ErrorHandler.fail();
                return;
            }
        }

        // --- 2. Register polymorphic serializers ---
        for (Map.Entry<TypeKey<?>, Map<TypeKey<?>, SchemaEntry<?>>> providerEntry : ((Map<TypeKey<?>, Map<TypeKey<?>, SchemaEntry<?>>>)other.polymorphicSerializers).entrySet()) {
            TypeKey<?> baseClass = providerEntry.getKey();
            for (Map.Entry<TypeKey<?>, SchemaEntry<?>> serializerEntry : providerEntry.getValue().entrySet()) {
                TypeKey<?> concreteClass = serializerEntry.getKey();
                SchemaEntry<?> serializer = serializerEntry.getValue();

                Objects.requireNonNull(baseClass, "baseClass");
                Objects.requireNonNull(concreteClass, "concreteClass");
                Objects.requireNonNull(serializer, "concreteSerializer");

                // This is the concrete serializer's own serial name, which must be unique among
                // the serializers under baseClass.
                String baseClassName = serializer.descriptor().serialName();
                HashMap outerHashMap = (HashMap) this.polymorphicSerializers;
                Object map = outerHashMap.get(baseClass);
                if (map == null) {
                    map = new HashMap();
                    outerHashMap.put(baseClass, map);
                }
                Map<TypeKey<?>, SchemaEntry<?>> valueMap = (Map<TypeKey<?>, SchemaEntry<?>>) map;

                SchemaEntry<?> registeredSerializer = valueMap.get(concreteClass);

                HashMap outerClassNameMap = (HashMap) this.polymorphicSerialNames;
                Object classNameMap = outerClassNameMap.get(baseClass);
                if (classNameMap == null) {
                    classNameMap = new HashMap();
                    outerClassNameMap.put(baseClass, classNameMap);
                }
                Map<String, SchemaEntry<?>> nameMap = (Map<String, SchemaEntry<?>>) classNameMap;

                // Re-registering an equal serializer first drops its old serial-name entry, so the
                // name check below does not match it against itself. A different serializer for
                // the same class throws.
                if (registeredSerializer != null) {
                    if (!registeredSerializer.equals(serializer)) {
                        throw new BaseException("Serializer for " + concreteClass + " already registered in the scope of " + baseClass);
                    }
                    SchemaEntry<?> removedSerializer = (SchemaEntry<?>) nameMap.remove(registeredSerializer.descriptor().serialName());
                }

                // Example: with A registered as "shape" under base S, adding B also named "shape"
                // finds A's serializer here, then locates A's class entry and throws naming both.
                SchemaEntry<?> registeredClassName = (SchemaEntry<?>) nameMap.get(baseClassName);
                if (registeredClassName != null) {
                    Object fromClass = ((HashMap) this.polymorphicSerializers).get(baseClass);
                    Objects.requireNonNull(fromClass);
                    Map classMap = (Map) fromClass;

                    Objects.requireNonNull(classMap.entrySet());
                    Iterator iterator = classMap.entrySet().iterator();
                    // Look up the entry already registered under the same serial name
                    Object element;
                    // Matches by identity against the serializer registered under the name; if
                    // nothing matches, existing is null and the message shows null.
                    do {
                        if (!iterator.hasNext()) {
                            element = null;
                            break;
                        }
                        element = iterator.next();
                    } while (((Map.Entry) element).getValue() != registeredClassName);
                    Map.Entry existing = (Map.Entry) element;
                    throw new IllegalArgumentException("Multiple polymorphic serializers for base class '" + baseClass + "' have the same serial name '" + baseClassName + "': '" + concreteClass + "' and '" + existing + "'");
                }
                valueMap.put(concreteClass, serializer);
                nameMap.put(baseClassName, serializer);
            }
        }

        // --- 3. Register default serializers ---
        for (Map.Entry<TypeKey<?>, UnaryFunction<?, ? extends SchemaEntry<?>>> entry : ((Map<TypeKey<?>, UnaryFunction<?, ? extends SchemaEntry<?>>>) other.defaultSerializers).entrySet()) {
            TypeKey<?> key = entry.getKey();
            UnaryFunction<?, ? extends SchemaEntry<?>> value = entry.getValue();

            Objects.requireNonNull(key, "clazz");
            Objects.requireNonNull(value, "provider");

            DrawableUtils.checkArgument(1, value);

            // In the registry role, state holds the default serializer providers by key.
            HashMap outerHashMap = (HashMap) this.state;
            UnaryFunction map = (UnaryFunction) outerHashMap.get(key);

            // An equal provider is accepted again. A different one is an error, as a duplicate
            // serializer is above.
            if (map != null && !map.equals(value)) {
                throw new IllegalArgumentException("Default serializers provider for " + key + " is already registered: " + map);
            }
            outerHashMap.put(key, value);
        }

        // --- 4. Register default deserializers ---
        for (Map.Entry<TypeKey<?>, UnaryFunction<?, SchemaEntry<?>>> entry : ((Map<TypeKey<?>, UnaryFunction<?, SchemaEntry<?>>>) other.defaultDeserializers).entrySet()) {
            TypeKey<?> key = entry.getKey();
            UnaryFunction<?, SchemaEntry<?>> value = entry.getValue();

            Objects.requireNonNull(key, "clazz");
            Objects.requireNonNull(value, "provider");

            DrawableUtils.checkArgument(1, value);

            // Applies the same rule as the pass above, to the deserializer providers.
            HashMap outerHashMap = (HashMap) this.deserializers;
            UnaryFunction map = (UnaryFunction) outerHashMap.get(key);

            if (map != null && !map.equals(value)) {
                throw new IllegalArgumentException("Default deserializers provider for " + key + " is already registered: " + map);
            }

            outerHashMap.put(key, value);
        }
    }

    /**
     * The equality check and assignment run under the monitor, while logging and postValue run
     * outside it. postValue delivers on the main thread, so of several rapid posts observers may
     * see only the latest.
     */
    public final void updateState(StreamState streamState) {
        synchronized (this) {
            if (((StreamState) this.state).equals(streamState)) {
                return;
            }
            this.state = streamState;
        }
        streamState.toString();
        LogUtil.log("StreamStateObserver");
        ((MutableLiveData) this.polymorphicSerializers).postValue(streamState);
    }

    @Override
    public final void onStateChanged(Object value) {
        // Closing and released states reset to IDLE and cancel any pending chain. Opening, open
        // and pending-open states start one chain unless one is active, and every other state is
        // ignored.
        DeviceState deviceState = (DeviceState) value;
        if (deviceState != DeviceState.CLOSING && deviceState != DeviceState.CLOSED && deviceState != DeviceState.RELEASING && deviceState != DeviceState.RELEASED) {
            if ((deviceState == DeviceState.OPENING || deviceState == DeviceState.OPEN || deviceState == DeviceState.PENDING_OPEN) && !this.active) {
                CaptureSession captureSession = (CaptureSession) this.contextualSerializers;
                updateState(StreamState.IDLE);
                ArrayList list = new ArrayList();
                CaptureConfig builder = new CaptureConfig();
                builder.callback = new CaptureCallback();
                ListenableResult captureResult = new ListenableResult(builder);
                builder.resolver = captureResult;
                builder.tag = CaptureResultResolver.class;
                // If startCapture throws, the exception goes into captureResult, so the chain
                // below is still built on a result that holds the failure.
                try {
                    CaptureListener captureListener = new CaptureListener(builder, captureSession);
                    list.add(captureListener);
                    captureSession.startCapture(CloseableUtils.directExecutor(), captureListener);
                    builder.tag = "waitForCaptureResult";
                } catch (Exception e) {
                    captureResult.setException(e);
                }
                // Chains two async steps on the direct executor: StreamingPreparer on the capture
                // result, then a DrawableCallback wrapping a second StreamingPreparer. The final
                // future is kept so a close or error can cancel it.
                ChainedFuture streamingFuture = CloseableUtils.transformAsync(ListenableFutureWrapper.wrap(captureResult), new StreamingPreparer(this), CloseableUtils.directExecutor());
                StreamingPreparer streamingPreparer = new StreamingPreparer(this);
                TaskExecutor executor = CloseableUtils.directExecutor();
                ListenableFutureWrapper readyFuture = CloseableUtils.transformAsync(streamingFuture, new DrawableCallback(27, streamingPreparer), executor);
                this.deserializers = readyFuture;

                MatchResultHolder matchResultHolder = new MatchResultHolder((Object) this, (Object) list, (Object) captureSession, 15, false);
                // On completion, FutureListener receives readyFuture and a holder carrying this
                // controller, the capture listeners and the session.
                readyFuture.addListener(new FutureListener(0, readyFuture, matchResultHolder), CloseableUtils.directExecutor());

                // Set only after the chain is built, so a repeated opening state does nothing
                // until a closing state clears it.
                this.active = true;
                return;
            }
        } else {
            updateState(StreamState.IDLE);
            if (this.active) {
                this.active = false;
                ListenableFutureWrapper listenableFutureWrapper = (ListenableFutureWrapper) this.deserializers;
                if (listenableFutureWrapper != null) {
                    // cancel(false) does not interrupt a step already running; dropping the
                    // reference lets the next opening state start a fresh chain.
                    listenableFutureWrapper.cancel(false);
                    this.deserializers = null;
                }
            }
        }
    }

    @Override
    public final void onError(Throwable th) {
        // Cancels the pending chain but leaves active set, so opening states start nothing new
        // until a closing state arrives.
        Future listenableFutureWrapper = (ListenableFutureWrapper) this.deserializers;
        if (listenableFutureWrapper != null) {
            listenableFutureWrapper.cancel(false);
            this.deserializers = null;
        }
        updateState(StreamState.IDLE);
    }

}
