/*
 * Downloads a device compatibility list and keeps only the entries that match the running device.
 * fetchDevices wraps an asynchronous HTTP GET in an Observable that emits the body once. The body
 * is decoded with Gson into a DeviceCompatibilityList, each entry is emitted in turn, and the
 * entries are filtered through isCompatible. isCompatible treats each string value under a known
 * key as a regular expression that must match the whole of the matching Build property.
 */
package com.rentanex.drivedroid.sources;

import android.content.Context;

import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.rentanex.drivedroid.DLog;
import com.rentanex.drivedroid.Utils;
import com.rentanex.drivedroid.models.data.DeviceCompatibilityEntry;
import com.rentanex.drivedroid.models.data.DeviceCompatibilityList;

import java.lang.reflect.Type;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Func1;

public class DeviceCompatibilitySource {
    final AsyncHttpClient httpClient;
    final Gson gson;

    public DeviceCompatibilitySource(AsyncHttpClient httpClient, Gson gson) {
        DLog.log("Created AndroidDeviceInfoSource");
        this.httpClient = httpClient;
        this.gson = gson;
    }

    /**
     * An entry passes only if every known key that holds a string matches. Missing keys and
     * non-string values are skipped, so an entry with none of the keys, such as one holding only
     * supported and message, passes. Example: model set to "Nexus.*" passes on a device whose
     * Build.MODEL is "Nexus 5" and fails on any other model.
     */
    public static boolean isCompatible(DeviceCompatibilityEntry deviceCompatibilityEntry) {

        for (String key : KEYS) {
            Object expected = deviceCompatibilityEntry.get(key);

            if (expected == null) {
                continue;
            }

            if (!(expected instanceof String)) {
                continue;
            }

            String regex = (String) expected;

            String defaultValue = null;
            // Maps the key to its Build field; version_sdk is compared as the decimal SDK level,
            // so level 23 is matched as "23".
            String actual = key.equals("id") ? Build.ID :
                            key.equals("display") ? Build.DISPLAY :
                            key.equals("product") ? Build.PRODUCT :
                            key.equals("device") ? Build.DEVICE :
                            key.equals("board") ? Build.BOARD :

                            key.equals("cpu_abi") ? Build.CPU_ABI :
                            key.equals("cpu_abi2") ? Build.CPU_ABI2 :

                            key.equals("manufacturer") ? Build.MANUFACTURER :
                            key.equals("brand") ? Build.BRAND :

                            key.equals("model") ? Build.MODEL :
                            key.equals("bootloader") ? Build.BOOTLOADER :
                                    key.equals("hardware") ? Build.HARDWARE :

                            key.equals("serial") ? Build.SERIAL :

                            key.equals("type") ? Build.TYPE :
                                    key.equals("tags") ? Build.TAGS :

                            key.equals("fingerprint") ? Build.FINGERPRINT :
                            key.equals("user") ? Build.USER :
                            key.equals("host") ? Build.HOST :

                            key.equals("version_sdk") ? Integer.toString(Build.VERSION.SDK_INT) :
                            key.equals("version_release") ? Build.VERSION.RELEASE :
                            key.equals("version_incremental") ? Build.VERSION.INCREMENTAL :
                            key.equals("version_codename") ? Build.VERSION.CODENAME :

                            defaultValue;

            // Pattern.matches anchors the regex to the whole value, so "Nexus" alone does not
            // match "Nexus 5".
            boolean matches = Pattern.matches(regex, actual);

            if (!matches) {
                return false;
            }
        }

        return true;
    }

    /**
     * Keys checked by isCompatible, in this order; each needs a branch in the lookup chain above,
     * or its lookup yields the null defaultValue.
     */
    private static String[] KEYS = {
            "id",

            "display",
            "product",
            "device",
            "board",

            "cpu_abi",
            "cpu_abi2",

            "manufacturer",
            "brand",

            "model",
            "bootloader",
            "hardware",

            "serial",

            "type",
            "tags",

            "fingerprint",
            "user",
            "host",

            "version_sdk",
            "version_release",
            "version_incremental",
            "version_codename"
    };

    /**
     * The GET is issued inside OnSubscribe, so nothing is requested until subscription, and each
     * subscription starts its own request.
     */
    public final Observable<DeviceCompatibilityEntry> fetchDevices(final Context context) {
        final Type type = new TypeToken<DeviceCompatibilityList>(){}.getType();

        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public final void call(final Subscriber<? super String> subscriber) {
                httpClient.executeString(new AsyncHttpGet(Utils.serverUrl(context, "https://devices.example/apps/drivedroid/devices.json")), null).setCallback(new FutureCallback<String>() {
                    @Override
                    public final void onCompleted(Exception e, String s) {
                        // A request failure ends the stream with onError, and nothing is emitted.
                        if (e != null) {
                            subscriber.onError(e);
                            return;
                        }
                        // The whole body is emitted as a single string, and then the stream
                        // completes.
                        subscriber.onNext(s);
                        subscriber.onCompleted();
                    }
                });
            }
        }).map(new Func1<String, DeviceCompatibilityList>() {
            @Override
            public final DeviceCompatibilityList call(String s) {
                // A malformed body makes fromJson throw, which the map operator turns into
                // onError.
                return gson.fromJson(s, type);
            }
        }).flatMapIterable(new Func1<DeviceCompatibilityList, Iterable<DeviceCompatibilityEntry>>() {
            @Override
            public final Iterable<DeviceCompatibilityEntry> call(DeviceCompatibilityList o) {
                // The list is itself the Iterable, so each entry is emitted separately.
                return o;
            }
        }).filter(new Func1<DeviceCompatibilityEntry, Boolean>() {
            @Override
            public final Boolean call(DeviceCompatibilityEntry o) {
                // Entries that do not match this device are dropped.
                return isCompatible(o);
            }
        });
    }
}
