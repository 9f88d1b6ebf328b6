/*
 * Stand-in for libIndoorsLocator.so, the native indoor locator library that the com.norlavik SDK
 * drives through its SWIG proxies (com.norlavik.locator.indoorslocatorJNI). The real library
 * positions the device from its radios and sensors and downloads building maps from its cloud;
 * neither can be had here. This plain stand-in answers only the natives that the app's indoor
 * jobs reach:
 *  - it keeps the objects the proxies create (coordinates, vectors, cache manager, locator and
 *    its listeners, orientation hub, position smoother) as malloc'd structs behind the jlongs;
 *  - its cache manager serves buildings that are already on disk, as <dir>/<id>/building.db and
 *    <dir>/<id>/tiles/<level>/default-map/<size>/<row>_<col>.png, looked up in the cache
 *    directory, the directory named by the system property norlavik.locator.maps and the
 *    directories added with addMapDirectory; there is no download;
 *  - its locator reports to its listeners the position it is given through the hook
 *    com.norlavik.locator.LocatorStandIn.pushLocation (in place of radios and sensors), and the
 *    heading given through pushOrientation to the orientation listeners;
 *  - its smoother moves the dot to each new position along the given path, with the
 *    onStart/onUpdate/onStop upcalls;
 *  - its input manager initializes the Java radio, sensor and location providers on init;
 *  - its routing returns the straight route from start to end.
 * All natives are registered with RegisterNatives from swig_module_init, which indoorslocatorJNI
 * runs from its static initializer; the upcalls go to its SwigDirector_* static methods.
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux locator.c
 *        -o libIndoorsLocator.so -lm   (the pom does this into target/native)
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define PTR(p) ((void *) (intptr_t) (p))
#define JL(p) ((jlong) (intptr_t) (p))
#define CLS "Lcom/norlavik/locator/"
#define STR "Ljava/lang/String;"

/* CacheManagerStatus codes (SWIG enum order: SUCCESS, CANCELED, FAIL_NO_CONNECTION, FAIL_NOT_FOUND, ...) */
enum { STATUS_SUCCESS = 0, STATUS_FAIL_NOT_FOUND = 3 };

static jclass jni_class; /* indoorslocatorJNI, target of the SwigDirector upcalls */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* ---------------------------------------------------------------- small helpers */

typedef struct {
    void **v;
    int n, cap;
} List;

static void list_add(List *l, void *p) {
    if (l->n == l->cap) {
        l->cap = l->cap ? 2 * l->cap : 4;
        l->v = realloc(l->v, l->cap * sizeof *l->v);
    }
    l->v[l->n++] = p;
}

static void list_remove(List *l, void *p) {
    for (int i = 0; i < l->n; i++) {
        if (l->v[i] == p) {
            memmove(l->v + i, l->v + i + 1, (l->n - i - 1) * sizeof *l->v);
            l->n--;
            return;
        }
    }
}

/* Frees the elements and the list (vectors own their elements). */
static void list_free(List *l) {
    if (!l) return;
    for (int i = 0; i < l->n; i++) free(l->v[i]);
    free(l->v);
    free(l);
}

static char *dup_string(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static int is_file(const char *path, int dir) {
    struct stat st;
    return stat(path, &st) == 0 && (dir ? S_ISDIR(st.st_mode) : S_ISREG(st.st_mode));
}

/* ---------------------------------------------------------------- directors */

/* Native side of a director: the Java object whose overrides receive the upcalls. */
typedef struct {
    jobject self;
    int weak;
} Director;

static jlong new_director(JNIEnv *env, jclass c) {
    return JL(calloc(1, sizeof(Director)));
}

static void director_connect(JNIEnv *env, jclass c, jobject obj, jlong ptr, jboolean own, jboolean weak) {
    Director *d = PTR(ptr);
    d->weak = weak;
    d->self = weak ? (*env)->NewWeakGlobalRef(env, obj) : (*env)->NewGlobalRef(env, obj);
}

static void delete_director(JNIEnv *env, jclass c, jlong ptr) {
    Director *d = PTR(ptr);
    if (!d) return;
    if (d->self) {
        if (d->weak) (*env)->DeleteWeakGlobalRef(env, d->self);
        else (*env)->DeleteGlobalRef(env, d->self);
    }
    free(d);
}

/* Local refs to the live Java objects of a list of directors, taken under the lock so that the
 * upcalls run without it (an upcall may call back into this library). */
static int live_objects(JNIEnv *env, List *directors, jobject *out, int max) {
    int n = 0;
    for (int i = 0; i < directors->n && n < max; i++) {
        Director *d = directors->v[i];
        jobject o = d->self ? (*env)->NewLocalRef(env, d->self) : NULL;
        if (o) out[n++] = o;
    }
    return n;
}

static jmethodID upcall(JNIEnv *env, jmethodID *cache, const char *name, const char *sig) {
    if (!*cache) *cache = (*env)->GetStaticMethodID(env, jni_class, name, sig);
    return *cache;
}

/* ---------------------------------------------------------------- no-ops, by signature */

static void nop_v(JNIEnv *e, jclass c) {}
static void nop_jo(JNIEnv *e, jclass c, jlong p, jobject o) {}
static void nop_joi(JNIEnv *e, jclass c, jlong p, jobject o, jint i) {}
static void nop_joj(JNIEnv *e, jclass c, jlong p, jobject o, jlong j) {}
static void nop_jod(JNIEnv *e, jclass c, jlong p, jobject o, jdouble d) {}
static void nop_jos(JNIEnv *e, jclass c, jlong p, jobject o, jstring s) {}
static void nop_joss(JNIEnv *e, jclass c, jlong p, jobject o, jstring s, jstring t) {}
static void nop_jojo(JNIEnv *e, jclass c, jlong p, jobject o, jlong q, jobject r) {}
static jboolean true_jojo(JNIEnv *e, jclass c, jlong p, jobject o, jlong q, jobject r) { return JNI_TRUE; }
static void free_j(JNIEnv *e, jclass c, jlong p) { free(PTR(p)); }
/* Each object is its own base class object. */
static jlong upcast(JNIEnv *e, jclass c, jlong p) { return p; }

/* Objects whose state nothing reads back: network, routing and recorder managers. */
static jlong new_plain_s(JNIEnv *e, jclass c, jstring s) { return JL(calloc(1, 16)); }
static jlong new_plain_jo(JNIEnv *e, jclass c, jlong p, jobject o) { return JL(calloc(1, 16)); }
static jlong new_plain_jojos(JNIEnv *e, jclass c, jlong p, jobject o, jlong q, jobject r, jstring s) {
    return JL(calloc(1, 16));
}

/* ---------------------------------------------------------------- input manager */

/* The Java providers (directors) that feed the locator; init initializes them. */
typedef struct {
    Director *radio, *sensor, *location;
} InputManager;

static jlong input_new(JNIEnv *env, jclass c, jlong radio, jobject ro, jlong sensor, jobject so, jlong location,
                       jobject lo, jlong cache, jobject co) {
    InputManager *m = calloc(1, sizeof *m);
    m->radio = PTR(radio);
    m->sensor = PTR(sensor);
    m->location = PTR(location);
    return JL(m);
}

/* One provider's initialize(); the sensor provider gets no listener, as nothing here reads sensors. */
static void provider_initialize(JNIEnv *env, Director *d, jmethodID *cache, const char *name, const char *sig, int sensor) {
    if (!d || !d->self || (*env)->ExceptionCheck(env)) return;
    jobject o = (*env)->NewLocalRef(env, d->self);
    jmethodID m = upcall(env, cache, name, sig);
    if (o && m) {
        if (sensor) (*env)->CallStaticIntMethod(env, jni_class, m, o, (jlong) 0);
        else (*env)->CallStaticIntMethod(env, jni_class, m, o);
    }
    (*env)->DeleteLocalRef(env, o);
}

static void input_init(JNIEnv *env, jclass c, jlong p, jobject o) {
    static jmethodID radio, sensor, location;
    InputManager *m = PTR(p);
    provider_initialize(env, m->radio, &radio, "SwigDirector_IRadioProvider_initialize", "(" CLS "IRadioProvider;)I", 0);
    provider_initialize(env, m->sensor, &sensor, "SwigDirector_ISensorProvider_initialize", "(" CLS "ISensorProvider;J)I", 1);
    provider_initialize(env, m->location, &location, "SwigDirector_ILocationProvider_initialize", "(" CLS "ILocationProvider;)I", 0);
}

/* A radio receiver as the radio provider describes it on initialize. */
typedef struct {
    jint id, type, scan;
    char *name;
} RadioReceiver;

static jlong receiver_new(JNIEnv *e, jclass c) { return JL(calloc(1, sizeof(RadioReceiver))); }
static void receiver_delete(JNIEnv *e, jclass c, jlong p) {
    RadioReceiver *r = PTR(p);
    if (r) free(r->name);
    free(r);
}
static void receiver_set_id(JNIEnv *e, jclass c, jlong p, jobject o, jint v) { ((RadioReceiver *) PTR(p))->id = v; }
static jint receiver_id(JNIEnv *e, jclass c, jlong p, jobject o) { return ((RadioReceiver *) PTR(p))->id; }
static void receiver_set_type(JNIEnv *e, jclass c, jlong p, jobject o, jint v) { ((RadioReceiver *) PTR(p))->type = v; }
static jint receiver_type(JNIEnv *e, jclass c, jlong p, jobject o) { return ((RadioReceiver *) PTR(p))->type; }
static void receiver_set_scan(JNIEnv *e, jclass c, jlong p, jobject o, jint v) { ((RadioReceiver *) PTR(p))->scan = v; }
static void receiver_set_name(JNIEnv *env, jclass c, jlong p, jobject o, jstring v) {
    RadioReceiver *r = PTR(p);
    free(r->name);
    r->name = dup_string(env, v);
}

/* ---------------------------------------------------------------- log */

static void log_drop(JNIEnv *e, jclass c, jstring file, jstring fn, jint line, jstring msg) {}

static void log_print(JNIEnv *env, jclass c, jstring file, jstring fn, jint line, jstring msg) {
    char *f = dup_string(env, file), *m = dup_string(env, msg);
    fprintf(stderr, "IndoorsLocator %s:%d %s\n", f ? f : "?", (int) line, m ? m : "");
    free(f);
    free(m);
}

/* ---------------------------------------------------------------- parameter names */

#define KEY(fn, text) \
    static jstring fn(JNIEnv *env, jclass c) { return (*env)->NewStringUTF(env, text); }
KEY(key_recording_url, "recordingServerBaseUrl")
KEY(key_slam_url, "slamServerUrl")
KEY(key_snap_to_beacon, "snapToBeaconThreshold")
KEY(key_location_writer, "locationWriterPath")
KEY(key_kalman, "useKalmanFilter")
KEY(key_stabilization, "useStabilizationFilter")
KEY(key_movement_range, "contextDetectionFilterMovementSearchRange")
KEY(key_simulation_file, "simulationFilePath")
#define PHASE_DB "downloading building database"
#define PHASE_TILES "downloading tiles"
KEY(phase_db, PHASE_DB)
KEY(phase_tiles, PHASE_TILES)

/* ---------------------------------------------------------------- coordinates and vectors */

typedef struct {
    double x, y, z;
} Coord;

static Coord *new_coord(double x, double y, double z) {
    Coord *p = malloc(sizeof *p);
    p->x = x;
    p->y = y;
    p->z = z;
    return p;
}

static jlong coord2_new(JNIEnv *e, jclass c, jdouble x, jdouble y) { return JL(new_coord(x, y, 0)); }
static jlong coord3_new(JNIEnv *e, jclass c, jdouble x, jdouble y, jdouble z) { return JL(new_coord(x, y, z)); }
static jdouble coord_x(JNIEnv *e, jclass c, jlong p, jobject o) { return ((Coord *) PTR(p))->x; }
static jdouble coord_y(JNIEnv *e, jclass c, jlong p, jobject o) { return ((Coord *) PTR(p))->y; }
static jdouble coord_z(JNIEnv *e, jclass c, jlong p, jobject o) { return ((Coord *) PTR(p))->z; }

static jlong vector_new(JNIEnv *e, jclass c) { return JL(calloc(1, sizeof(List))); }
static jlong vector_new_jo(JNIEnv *e, jclass c, jlong p, jobject o) { return JL(calloc(1, sizeof(List))); }
static void vector_delete(JNIEnv *e, jclass c, jlong p) { list_free(PTR(p)); }
static jlong vector_size(JNIEnv *e, jclass c, jlong p, jobject o) { return ((List *) PTR(p))->n; }

static void coord_vector_add(JNIEnv *env, jclass c, jlong p, jobject o, jlong q, jobject r) {
    Coord *v = PTR(q);
    list_add(PTR(p), new_coord(v->x, v->y, v->z));
}

/* A copy, so the coordinate stays valid after the vector's own wrapper is collected. */
static jlong coord_vector_get(JNIEnv *env, jclass c, jlong p, jobject o, jint i) {
    List *l = PTR(p);
    if (i < 0 || i >= l->n) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IndexOutOfBoundsException"), "vector index out of range");
        return 0;
    }
    Coord *v = l->v[i];
    return JL(new_coord(v->x, v->y, v->z));
}

static jstring string_vector_get(JNIEnv *env, jclass c, jlong p, jobject o, jint i) {
    List *l = PTR(p);
    if (i < 0 || i >= l->n) {
        (*env)->ThrowNew(env, (*env)->FindClass(env, "java/lang/IndexOutOfBoundsException"), "vector index out of range");
        return NULL;
    }
    return (*env)->NewStringUTF(env, l->v[i]);
}

/* ---------------------------------------------------------------- routing */

/* The straight route from start to destination. */
static jlong routing_calculate_path(JNIEnv *env, jclass c, jlong p, jobject o, jlong a, jobject ao, jlong b, jobject bo) {
    Coord *s = PTR(a), *d = PTR(b);
    List *route = calloc(1, sizeof *route);
    list_add(route, new_coord(s->x, s->y, s->z));
    list_add(route, new_coord(d->x, d->y, d->z));
    return JL(route);
}

/* ---------------------------------------------------------------- cache manager */

typedef struct {
    List dirs;      /* char*: where buildings are looked up, the cache directory first */
    List listeners; /* Director* of ICacheManagerListener */
    jlong last_request;
} CacheManager;

static jlong cache_new(JNIEnv *env, jclass c, jlong p, jobject o, jstring cache_dir) {
    CacheManager *cm = calloc(1, sizeof *cm);
    list_add(&cm->dirs, dup_string(env, cache_dir));
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(" STR ")" STR);
    jstring maps = (*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, "norlavik.locator.maps"));
    if (!(*env)->ExceptionCheck(env) && maps) list_add(&cm->dirs, dup_string(env, maps));
    return JL(cm);
}

static void cache_delete(JNIEnv *env, jclass c, jlong p) {
    CacheManager *cm = PTR(p);
    for (int i = 0; i < cm->dirs.n; i++) free(cm->dirs.v[i]);
    free(cm->dirs.v);
    free(cm->listeners.v);
    free(cm);
}

static void cache_add_map_directory(JNIEnv *env, jclass c, jlong p, jobject o, jstring dir) {
    CacheManager *cm = PTR(p);
    pthread_mutex_lock(&lock);
    list_add(&cm->dirs, dup_string(env, dir));
    pthread_mutex_unlock(&lock);
}

/* Writes the building's directory to out; returns whether its database is there. A building
 * found nowhere gets the place in the cache directory where a download would put it. */
static int building_dir(CacheManager *cm, jlong id, char *out, size_t size) {
    char db[4096];
    int found = 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < cm->dirs.n && !found; i++) {
        snprintf(db, sizeof db, "%s/%lld/building.db", (char *) cm->dirs.v[i], (long long) id);
        if ((found = is_file(db, 0))) snprintf(out, size, "%s/%lld", (char *) cm->dirs.v[i], (long long) id);
    }
    if (!found) snprintf(out, size, "%s/%lld", (char *) cm->dirs.v[0], (long long) id);
    pthread_mutex_unlock(&lock);
    return found;
}

static jboolean cache_is_building_cached(JNIEnv *env, jclass c, jlong p, jobject o, jlong id) {
    char dir[4096];
    return building_dir(PTR(p), id, dir, sizeof dir);
}

static jboolean cache_are_tiles_cached(JNIEnv *env, jclass c, jlong p, jobject o, jlong id) {
    char dir[4096], tiles[4200];
    building_dir(PTR(p), id, dir, sizeof dir);
    snprintf(tiles, sizeof tiles, "%s/tiles", dir);
    return is_file(tiles, 1);
}

static jstring cache_building_path(JNIEnv *env, jclass c, jlong p, jobject o, jlong id) {
    char dir[4096], path[4200];
    building_dir(PTR(p), id, dir, sizeof dir);
    snprintf(path, sizeof path, "%s/building.db", dir);
    return (*env)->NewStringUTF(env, path);
}

static jstring cache_tiles_path(JNIEnv *env, jclass c, jlong p, jobject o, jlong id) {
    char dir[4096], path[4200];
    building_dir(PTR(p), id, dir, sizeof dir);
    snprintf(path, sizeof path, "%s/tiles", dir);
    return (*env)->NewStringUTF(env, path);
}

static void cache_add_listener(JNIEnv *env, jclass c, jlong p, jobject o, jlong l, jobject lo) {
    pthread_mutex_lock(&lock);
    list_add(&((CacheManager *) PTR(p))->listeners, PTR(l));
    pthread_mutex_unlock(&lock);
}

static void cache_remove_listener(JNIEnv *env, jclass c, jlong p, jobject o, jlong l, jobject lo) {
    pthread_mutex_lock(&lock);
    list_remove(&((CacheManager *) PTR(p))->listeners, PTR(l));
    pthread_mutex_unlock(&lock);
}

/* Loads from disk at once: a building found in one of the directories reports its two phases
 * to the listeners and succeeds; any other is not found, as there is nothing to download from. */
static jlong cache_load_async(JNIEnv *env, jclass c, jlong p, jobject o, jlong id, jlongArray request) {
    static jmethodID progress;
    CacheManager *cm = PTR(p);
    char dir[4096];
    int *status = malloc(sizeof *status);
    jobject listeners[16];
    pthread_mutex_lock(&lock);
    jlong rid = ++cm->last_request;
    int n = live_objects(env, &cm->listeners, listeners, 16);
    pthread_mutex_unlock(&lock);
    if (request && (*env)->GetArrayLength(env, request) > 0) (*env)->SetLongArrayRegion(env, request, 0, 1, &rid);
    *status = building_dir(cm, id, dir, sizeof dir) ? STATUS_SUCCESS : STATUS_FAIL_NOT_FOUND;
    jmethodID m = upcall(env, &progress, "SwigDirector_ICacheManagerListener_onDownloadProgressUpdate",
                         "(" CLS "ICacheManagerListener;JJJ" STR ")V");
    for (int i = 0; i < n; i++) {
        for (int step = 1; step <= 2 && *status == STATUS_SUCCESS && m && !(*env)->ExceptionCheck(env); step++) {
            jstring phase = (*env)->NewStringUTF(env, step == 1 ? PHASE_DB : PHASE_TILES);
            (*env)->CallStaticVoidMethod(env, jni_class, m, listeners[i], (jlong) step, (jlong) 2, id, phase);
            (*env)->DeleteLocalRef(env, phase);
        }
        (*env)->DeleteLocalRef(env, listeners[i]);
    }
    return JL(status);
}

static jint future_get(JNIEnv *env, jclass c, jlong p, jobject o) { return *(int *) PTR(p); }

/* ---------------------------------------------------------------- locator and its listeners */

typedef struct {
    List listeners; /* Director* of ILocationListener */
    int running;
} Locator;

typedef struct {
    double x, y, z, error;
    List zones; /* char* */
} LocationUpdate;

static List locators; /* every live Locator, for the position hook */
static List hubs;     /* every live InformationHub, for the heading hook */

static jlong locator_new(JNIEnv *env, jclass c, jlong a, jobject ao, jlong b, jobject bo) {
    Locator *l = calloc(1, sizeof *l);
    pthread_mutex_lock(&lock);
    list_add(&locators, l);
    pthread_mutex_unlock(&lock);
    return JL(l);
}

static void locator_delete(JNIEnv *env, jclass c, jlong p) {
    Locator *l = PTR(p);
    pthread_mutex_lock(&lock);
    list_remove(&locators, l);
    pthread_mutex_unlock(&lock);
    free(l->listeners.v);
    free(l);
}

static void locator_add_listener(JNIEnv *env, jclass c, jlong p, jobject o, jlong l, jobject lo) {
    pthread_mutex_lock(&lock);
    list_add(&((Locator *) PTR(p))->listeners, PTR(l));
    pthread_mutex_unlock(&lock);
}

static void locator_remove_listener(JNIEnv *env, jclass c, jlong p, jobject o, jlong l, jobject lo) {
    pthread_mutex_lock(&lock);
    list_remove(&((Locator *) PTR(p))->listeners, PTR(l));
    pthread_mutex_unlock(&lock);
}

static void locator_start(JNIEnv *env, jclass c, jlong p, jobject o) { ((Locator *) PTR(p))->running = 1; }
static void locator_stop(JNIEnv *env, jclass c, jlong p, jobject o) { ((Locator *) PTR(p))->running = 0; }
static jboolean locator_is_running(JNIEnv *env, jclass c, jlong p, jobject o) { return ((Locator *) PTR(p))->running; }

static jdouble update_x(JNIEnv *e, jclass c, jlong p, jobject o) { return ((LocationUpdate *) PTR(p))->x; }
static jdouble update_y(JNIEnv *e, jclass c, jlong p, jobject o) { return ((LocationUpdate *) PTR(p))->y; }
static jdouble update_z(JNIEnv *e, jclass c, jlong p, jobject o) { return ((LocationUpdate *) PTR(p))->z; }
static jdouble update_error(JNIEnv *e, jclass c, jlong p, jobject o) { return ((LocationUpdate *) PTR(p))->error; }

/* A copy owned by its Java wrapper. */
static jlong update_zones(JNIEnv *env, jclass c, jlong p, jobject o) {
    LocationUpdate *u = PTR(p);
    List *zones = calloc(1, sizeof *zones);
    for (int i = 0; i < u->zones.n; i++) list_add(zones, strdup(u->zones.v[i]));
    return JL(zones);
}

static void update_delete(JNIEnv *env, jclass c, jlong p) {
    LocationUpdate *u = PTR(p);
    for (int i = 0; i < u->zones.n; i++) free(u->zones.v[i]);
    free(u->zones.v);
    free(u);
}

/* ---------------------------------------------------------------- information hub */

typedef struct {
    List listeners; /* Director* of IOrientationListener */
} Hub;

static jlong hub_new(JNIEnv *env, jclass c, jlong p, jobject o) {
    Hub *h = calloc(1, sizeof *h);
    pthread_mutex_lock(&lock);
    list_add(&hubs, h);
    pthread_mutex_unlock(&lock);
    return JL(h);
}

static void hub_delete(JNIEnv *env, jclass c, jlong p) {
    Hub *h = PTR(p);
    pthread_mutex_lock(&lock);
    list_remove(&hubs, h);
    pthread_mutex_unlock(&lock);
    free(h->listeners.v);
    free(h);
}

static void hub_register(JNIEnv *env, jclass c, jlong p, jobject o, jlong l, jobject lo) {
    pthread_mutex_lock(&lock);
    list_add(&((Hub *) PTR(p))->listeners, PTR(l));
    pthread_mutex_unlock(&lock);
}

static void hub_deregister(JNIEnv *env, jclass c, jlong p, jobject o, jlong l, jobject lo) {
    pthread_mutex_lock(&lock);
    list_remove(&((Hub *) PTR(p))->listeners, PTR(l));
    pthread_mutex_unlock(&lock);
}

/* ---------------------------------------------------------------- position hook */

#define MAX_LISTENERS 64

/* LocatorStandIn.pushLocation(xM, yM, level, errM, zones): what the radios would have given.
 * Each running locator reports it to each of its listeners; returns how many were reached. */
JNIEXPORT jint JNICALL Java_com_norlavik_locator_LocatorStandIn_pushLocation(
        JNIEnv *env, jclass c, jdouble x, jdouble y, jint level, jdouble error, jobjectArray zones) {
    static jmethodID update;
    jobject listeners[MAX_LISTENERS];
    int n = 0;
    if (!jni_class) return 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < locators.n; i++) {
        Locator *l = locators.v[i];
        if (l->running) n += live_objects(env, &l->listeners, listeners + n, MAX_LISTENERS - n);
    }
    pthread_mutex_unlock(&lock);

    LocationUpdate *u = calloc(1, sizeof *u);
    u->x = x;
    u->y = y;
    u->z = level;
    u->error = error;
    for (int i = 0, count = zones ? (*env)->GetArrayLength(env, zones) : 0; i < count; i++) {
        jstring zone = (*env)->GetObjectArrayElement(env, zones, i);
        if (zone) list_add(&u->zones, dup_string(env, zone));
        (*env)->DeleteLocalRef(env, zone);
    }
    jmethodID m = upcall(env, &update, "SwigDirector_ILocationListener_update", "(" CLS "ILocationListener;J)V");
    int reached = 0;
    for (int i = 0; i < n; i++) {
        if (m && !(*env)->ExceptionCheck(env)) {
            (*env)->CallStaticVoidMethod(env, jni_class, m, listeners[i], JL(u));
            reached++;
        }
        (*env)->DeleteLocalRef(env, listeners[i]);
    }
    update_delete(env, c, JL(u));
    return reached;
}

/* LocatorStandIn.pushOrientation(radians): the heading the compass would have given. */
JNIEXPORT jint JNICALL Java_com_norlavik_locator_LocatorStandIn_pushOrientation(JNIEnv *env, jclass c, jfloat radians) {
    static jmethodID change;
    jobject listeners[MAX_LISTENERS];
    int n = 0;
    if (!jni_class) return 0;
    pthread_mutex_lock(&lock);
    for (int i = 0; i < hubs.n; i++) n += live_objects(env, &((Hub *) hubs.v[i])->listeners, listeners + n, MAX_LISTENERS - n);
    pthread_mutex_unlock(&lock);
    jmethodID m = upcall(env, &change, "SwigDirector_IOrientationListener_onOrientationChange", "(" CLS "IOrientationListener;F)V");
    int reached = 0;
    for (int i = 0; i < n; i++) {
        if (m && !(*env)->ExceptionCheck(env)) {
            (*env)->CallStaticVoidMethod(env, jni_class, m, listeners[i], radians);
            reached++;
        }
        (*env)->DeleteLocalRef(env, listeners[i]);
    }
    return reached;
}

/* ---------------------------------------------------------------- recorder */

static jlong recorder_get_location_recorder(JNIEnv *env, jclass c, jlong p, jobject o) { return JL(calloc(1, 16)); }

/* ---------------------------------------------------------------- position smoother */

typedef struct {
    Director *receiver;
    double jump; /* mm; a farther move jumps instead of following the path */
    int placed, floor;
    double x, y;
} Smoother;

static jlong smoother_new(JNIEnv *env, jclass c, jlong r, jobject ro) {
    Smoother *s = calloc(1, sizeof *s);
    s->receiver = PTR(r);
    s->jump = HUGE_VAL;
    return JL(s);
}

static void smoother_set_jump(JNIEnv *env, jclass c, jlong p, jobject o, jdouble mm) { ((Smoother *) PTR(p))->jump = mm; }

/* Moves the dot along the points to the last one: onStart, one onUpdate per point (only the last
 * one when the move is a jump: first position, other floor, or farther than the threshold), onStop. */
static void smooth_along(JNIEnv *env, Smoother *s, Coord **points, int n, int floor, double accuracy) {
    static jmethodID start, update, stop;
    if (n == 0 || !s->receiver || !s->receiver->self) return;
    jobject r = (*env)->NewLocalRef(env, s->receiver->self);
    if (!r) return;
    Coord *end = points[n - 1];
    int jump = !s->placed || s->floor != floor || hypot(end->x - s->x, end->y - s->y) > s->jump;
    const char *sig = "(" CLS "IFrontendPositionReceiver;)V";
    jmethodID m_start = upcall(env, &start, "SwigDirector_IFrontendPositionReceiver_onStart", sig);
    jmethodID m_update = upcall(env, &update, "SwigDirector_IFrontendPositionReceiver_onUpdate", "(" CLS "IFrontendPositionReceiver;JII)V");
    jmethodID m_stop = upcall(env, &stop, "SwigDirector_IFrontendPositionReceiver_onStop", sig);
    if (m_start && m_update && m_stop) {
        (*env)->CallStaticVoidMethod(env, jni_class, m_start, r);
        for (int i = jump ? n - 1 : 0; i < n && !(*env)->ExceptionCheck(env); i++)
            (*env)->CallStaticVoidMethod(env, jni_class, m_update, r, JL(points[i]), (jint) floor, (jint) accuracy);
        if (!(*env)->ExceptionCheck(env)) (*env)->CallStaticVoidMethod(env, jni_class, m_stop, r);
    }
    (*env)->DeleteLocalRef(env, r);
    s->placed = 1;
    s->floor = floor;
    s->x = end->x;
    s->y = end->y;
}

static void smoother_anim_to_point(JNIEnv *env, jclass c, jlong p, jobject o, jlong q, jobject qo, jint floor, jdouble accuracy) {
    Coord *point = PTR(q);
    smooth_along(env, PTR(p), &point, 1, floor, accuracy);
}

static void smoother_anim_to_path(JNIEnv *env, jclass c, jlong p, jobject o, jlong q, jobject qo, jint floor, jdouble accuracy) {
    List *path = PTR(q);
    if (path) smooth_along(env, PTR(p), (Coord **) path->v, path->n, floor, accuracy);
}

/* ---------------------------------------------------------------- registration */

#define N(name, sig, fn) {(char *) #name, (char *) sig, (void *) fn}
#define CONNECT(type) N(type##_director_connect, "(" CLS #type ";JZZ)V", director_connect)
#define SELF(type) "(J" CLS #type ";"

static JNINativeMethod methods[] = {
    N(IndoorsNativeCore_init, "()V", nop_v),
    N(Log_init, "()V", nop_v),
    N(Log_debug, "(" STR STR "I" STR ")V", log_drop),
    N(Log_info, "(" STR STR "I" STR ")V", log_drop),
    N(Log_warning, "(" STR STR "I" STR ")V", log_print),
    N(Log_error, "(" STR STR "I" STR ")V", log_print),

    /* directors */
    N(new_IFrontendPositionReceiver, "()J", new_director),
    CONNECT(IFrontendPositionReceiver),
    N(delete_IFrontendPositionReceiver, "(J)V", delete_director),
    N(new_INetworkProvider, "()J", new_director),
    CONNECT(INetworkProvider),
    N(delete_INetworkProvider, "(J)V", delete_director),
    N(new_IRadioProvider, "()J", new_director),
    CONNECT(IRadioProvider),
    N(delete_IRadioProvider, "(J)V", delete_director),
    N(new_ISensorProvider, "()J", new_director),
    CONNECT(ISensorProvider),
    N(delete_ISensorProvider, "(J)V", delete_director),
    N(new_ILocationProvider, "()J", new_director),
    CONNECT(ILocationProvider),
    N(delete_ILocationProvider, "(J)V", delete_director),
    N(new_ICacheManagerListener, "()J", new_director),
    CONNECT(ICacheManagerListener),
    N(delete_ICacheManagerListener, "(J)V", delete_director),
    N(new_ILocationListener, "()J", new_director),
    CONNECT(ILocationListener),
    N(delete_ILocationListener, "(J)V", delete_director),
    N(new_IOrientationListener, "()J", new_director),
    CONNECT(IOrientationListener),
    N(delete_IOrientationListener, "(J)V", delete_director),

    /* coordinates and vectors */
    N(new_Coordinate2D__SWIG_1, "(DD)J", coord2_new),
    N(Coordinate2D_SWIGUpcast, "(J)J", upcast),
    N(Coordinate2D_getX, SELF(Coordinate2D) ")D", coord_x),
    N(Coordinate2D_getY, SELF(Coordinate2D) ")D", coord_y),
    N(delete_Coordinate2D, "(J)V", free_j),
    N(new_Coordinate3D__SWIG_1, "(DDD)J", coord3_new),
    N(Coordinate3D_SWIGUpcast, "(J)J", upcast),
    N(Coordinate3D_getX, SELF(Coordinate3D) ")D", coord_x),
    N(Coordinate3D_getY, SELF(Coordinate3D) ")D", coord_y),
    N(Coordinate3D_getZ, SELF(Coordinate3D) ")D", coord_z),
    N(delete_Coordinate3D, "(J)V", free_j),
    N(new_CppVectorOfCoordinate2D__SWIG_0, "()J", vector_new),
    N(CppVectorOfCoordinate2D_add, SELF(CppVectorOfCoordinate2D) "J" CLS "Coordinate2D;)V", coord_vector_add),
    N(delete_CppVectorOfCoordinate2D, "(J)V", vector_delete),
    N(CppVectorOfCoordinate3D_size, SELF(CppVectorOfCoordinate3D) ")J", vector_size),
    N(CppVectorOfCoordinate3D_get, SELF(CppVectorOfCoordinate3D) "I)J", coord_vector_get),
    N(delete_CppVectorOfCoordinate3D, "(J)V", vector_delete),
    N(CppVectorOfStrings_size, SELF(CppVectorOfStrings) ")J", vector_size),
    N(CppVectorOfStrings_get, SELF(CppVectorOfStrings) "I)" STR, string_vector_get),
    N(delete_CppVectorOfStrings, "(J)V", vector_delete),

    /* smoother */
    N(new_FrontendPositionSmoother, "(J" CLS "IFrontendPositionReceiver;)J", smoother_new),
    N(FrontendPositionSmoother_setJumpThreshold, SELF(FrontendPositionSmoother) "D)V", smoother_set_jump),
    N(FrontendPositionSmoother_animTo__SWIG_0, SELF(FrontendPositionSmoother) "J" CLS "Coordinate2D;ID)V", smoother_anim_to_point),
    N(FrontendPositionSmoother_animTo__SWIG_1, SELF(FrontendPositionSmoother) "J" CLS "CppVectorOfCoordinate2D;ID)V", smoother_anim_to_path),
    N(FrontendPositionSmoother_stop, SELF(FrontendPositionSmoother) ")V", nop_jo),
    N(delete_FrontendPositionSmoother, "(J)V", free_j),

    /* network, input, routing, hub, recorder */
    N(new_NetworkManager, "(" STR ")J", new_plain_s),
    N(NetworkManager_init, SELF(NetworkManager) "J" CLS "INetworkProvider;)Z", true_jojo),
    N(NetworkManager_setDefaultBaseUrl, SELF(NetworkManager) STR ")V", nop_jos),
    N(NetworkManager_setDefaultUID, SELF(NetworkManager) STR ")V", nop_jos),
    N(NetworkManager_setDefaultApiKey, SELF(NetworkManager) STR ")V", nop_jos),
    N(NetworkManager_setDefaultAuth, SELF(NetworkManager) STR STR ")V", nop_joss),
    N(delete_NetworkManager, "(J)V", free_j),
    N(new_InputManager, "(J" CLS "IRadioProvider;J" CLS "ISensorProvider;J" CLS "ILocationProvider;J" CLS "ICacheManager;)J", input_new),
    N(InputManager_init, SELF(InputManager) ")V", input_init),
    N(new_RadioReceiver, "()J", receiver_new),
    N(RadioReceiver_receiverId_set, SELF(RadioReceiver) "I)V", receiver_set_id),
    N(RadioReceiver_receiverId_get, SELF(RadioReceiver) ")I", receiver_id),
    N(RadioReceiver_radioType_set, SELF(RadioReceiver) "I)V", receiver_set_type),
    N(RadioReceiver_radioType_get, SELF(RadioReceiver) ")I", receiver_type),
    N(RadioReceiver_scanType_set, SELF(RadioReceiver) "I)V", receiver_set_scan),
    N(RadioReceiver_receiverName_set, SELF(RadioReceiver) STR ")V", receiver_set_name),
    N(delete_RadioReceiver, "(J)V", receiver_delete),
    N(InputManager_writeSetting, SELF(InputManager) STR STR ")V", nop_joss),
    N(InputManager_setEmulatedScanRate, SELF(InputManager) "I)V", nop_joi),
    N(delete_InputManager, "(J)V", free_j),
    N(LocatorParams_kRecordingServerBaseUrl_get, "()" STR, key_recording_url),
    N(LocatorParams_kSlamServerUrl_get, "()" STR, key_slam_url),
    N(LocatorParams_kSnapToBeaconThreshold_get, "()" STR, key_snap_to_beacon),
    N(LocatorParams_kLocationWriterPath_get, "()" STR, key_location_writer),
    N(LocatorParams_kUseKalmanFilter_get, "()" STR, key_kalman),
    N(LocatorParams_kUseStabilizationFilter_get, "()" STR, key_stabilization),
    N(LocatorParams_kContextDetectionFilterMovementSearchRange_get, "()" STR, key_movement_range),
    N(LocatorParams_kSimulationFilePath_get, "()" STR, key_simulation_file),
    N(new_RoutingManager, "(J" CLS "InputManager;)J", new_plain_jo),
    N(RoutingManager_calculatePath, SELF(RoutingManager) "J" CLS "Coordinate3D;J" CLS "Coordinate3D;)J", routing_calculate_path),
    N(delete_RoutingManager, "(J)V", free_j),
    N(new_InformationHub, "(J" CLS "InputManager;)J", hub_new),
    N(InformationHub_registerOrientationListener, SELF(InformationHub) "J" CLS "IOrientationListener;)V", hub_register),
    N(InformationHub_deregisterOrientationListener, SELF(InformationHub) "J" CLS "IOrientationListener;)V", hub_deregister),
    N(delete_InformationHub, "(J)V", hub_delete),
    N(new_RecorderFactory, "(J" CLS "InputManager;J" CLS "NetworkManager;" STR ")J", new_plain_jojos),
    N(RecorderFactory_setDeviceName, SELF(RecorderFactory) STR ")V", nop_jos),
    N(RecorderFactory_setSDKVersion, SELF(RecorderFactory) STR ")V", nop_jos),
    N(RecorderFactory_setOSVersion, SELF(RecorderFactory) STR ")V", nop_jos),
    N(RecorderFactory_setMobileUID, SELF(RecorderFactory) STR ")V", nop_jos),
    N(RecorderFactory_setAPIKey, SELF(RecorderFactory) STR ")V", nop_jos),
    N(RecorderFactory_getLocationRecorder, SELF(RecorderFactory) ")J", recorder_get_location_recorder),
    N(delete_RecorderFactory, "(J)V", free_j),
    N(LocationRecorder_setBuildingID, SELF(LocationRecorder) "J)V", nop_joj),
    N(LocationRecorder_setUploadInterval, SELF(LocationRecorder) "I)V", nop_joi),
    N(LocationRecorder_start, SELF(LocationRecorder) ")V", nop_jo),
    N(LocationRecorder_stop, SELF(LocationRecorder) ")V", nop_jo),
    N(delete_LocationRecorder, "(J)V", free_j),

    /* cache manager */
    N(new_CacheManager, "(J" CLS "NetworkManager;" STR ")J", cache_new),
    N(CacheManager_SWIGUpcast, "(J)J", upcast),
    N(CacheManager_addMapDirectory, SELF(CacheManager) STR ")V", cache_add_map_directory),
    N(CacheManager_isBuildingCached, SELF(CacheManager) "J)Z", cache_is_building_cached),
    N(CacheManager_areTilesCached, SELF(CacheManager) "J)Z", cache_are_tiles_cached),
    N(CacheManager_addListener, SELF(CacheManager) "J" CLS "ICacheManagerListener;)V", cache_add_listener),
    N(CacheManager_removeListener, SELF(CacheManager) "J" CLS "ICacheManagerListener;)V", cache_remove_listener),
    N(CacheManager_loadBuildingAndTilesAsync, SELF(CacheManager) "J[J)J", cache_load_async),
    N(CacheManager_getBuildingPath, SELF(CacheManager) "J)" STR, cache_building_path),
    N(CacheManager_getTilesPath, SELF(CacheManager) "J)" STR, cache_tiles_path),
    N(CacheManager_kPhaseDownloadingDb_get, "()" STR, phase_db),
    N(CacheManager_kPhaseDownloadingTiles_get, "()" STR, phase_tiles),
    N(delete_CacheManager, "(J)V", cache_delete),
    N(CppFutureOfCacheManagerStatus_get, SELF(CppFutureOfCacheManagerStatus) ")I", future_get),
    N(delete_CppFutureOfCacheManagerStatus, "(J)V", free_j),

    /* locator */
    N(new_Locator, "(J" CLS "InputManager;J" CLS "CacheManager;)J", locator_new),
    N(Locator_addListener, SELF(Locator) "J" CLS "ILocationListener;)V", locator_add_listener),
    N(Locator_removeListener, SELF(Locator) "J" CLS "ILocationListener;)V", locator_remove_listener),
    N(Locator_setDutyCycle, SELF(Locator) "I)V", nop_joi),
    N(Locator_setParameter, SELF(Locator) STR STR ")V", nop_joss),
    N(Locator_forceBuilding, SELF(Locator) "J)V", nop_joj),
    N(Locator_setStrategies, SELF(Locator) "J" CLS "CppVectorOfILocatorStrategyPtrs;)V", nop_jojo),
    N(Locator_setRecorderFactory, SELF(Locator) "J" CLS "RecorderFactory;)V", nop_jojo),
    N(Locator_start, SELF(Locator) ")V", locator_start),
    N(Locator_stop, SELF(Locator) ")V", locator_stop),
    N(Locator_isRunning, SELF(Locator) ")Z", locator_is_running),
    N(Locator_enablePredefinedRouteSnapping, SELF(Locator) ")V", nop_jo),
    N(Locator_setPredefinedRouteSnappingThreshold, SELF(Locator) "D)V", nop_jod),
    N(Locator_setRouteSnappingThreshold, SELF(Locator) "D)V", nop_jod),
    N(Locator_disableRouteSnapping, SELF(Locator) ")V", nop_jo),
    N(delete_Locator, "(J)V", locator_delete),
    /* no positioning strategies here: the position comes from the hook */
    N(StrategyFactory_getBufferCombinerStrategies, "(J" CLS "InputManager;)J", vector_new_jo),
    N(StrategyFactory_getProximityOnlyStrategies, "(J" CLS "InputManager;)J", vector_new_jo),
    N(StrategyFactory_getEvaluationStrategy, "(J" CLS "InputManager;)J", vector_new_jo),
    N(delete_CppVectorOfILocatorStrategyPtrs, "(J)V", vector_delete),
    N(LocationUpdate_getX, SELF(LocationUpdate) ")D", update_x),
    N(LocationUpdate_getY, SELF(LocationUpdate) ")D", update_y),
    N(LocationUpdate_getZ, SELF(LocationUpdate) ")D", update_z),
    N(LocationUpdate_getErrorX, SELF(LocationUpdate) ")D", update_error),
    N(LocationUpdate_getCurrentZones, SELF(LocationUpdate) ")J", update_zones),
    N(delete_LocationUpdate, "(J)V", update_delete),
};

/* Run by indoorslocatorJNI's static initializer: registers the natives on the class it is given
 * (so no FindClass, which would resolve in the wrong class loader) and keeps it for upcalls. */
JNIEXPORT void JNICALL Java_com_norlavik_locator_indoorslocatorJNI_swig_1module_1init(JNIEnv *env, jclass cls) {
    jni_class = (*env)->NewGlobalRef(env, cls);
    (*env)->RegisterNatives(env, cls, methods, sizeof methods / sizeof methods[0]);
}
