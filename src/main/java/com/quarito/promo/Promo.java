/*
 * Process-wide client for a promo service: init creates the singleton, whose constructor builds a
 * Retrofit PromoApi with a PlistConverter, and getInstance throws until init has run. screen() and
 * button() share one flow. When no uuid is stored, a hello request saves one first. The content
 * request then falls back to the storage cache on a network error or an error response, saves
 * fresh content to the cache, records its version in AdSettings and applies a separately fetched
 * order, keeping the unordered content if that fetch fails. trackClick and impression post to
 * TrackingApi only while tracking is enabled and pass the outcome to L.e.
 */
package com.quarito.promo;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;

import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.OkClient;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;

public class Promo {
    static final String VERSION_2_2 = "v2.2";
    static final String VERSION_2_3 = "v2.3";
    private final Application context;
    private final String appId;
    private final Client client;
    StorageManager storageManager;

    AdSettings settings;
    ErrorReporterImpl errorReporterImpl;
    private String languageCode = "en";
    private String platform = "android";
    private String apiVersion = Promo.VERSION_2_2;
    TrackingApi trackingApi;
    private String apiEndpoint = "https://promo-api.example";

    private boolean isTrackingEnabled = true;
    private boolean isGatingEnabled = true;

    private static Promo instance;
    /**
     * Static and shared by every instance; rebuildApi replaces it and clearInstance sets it to
     * null.
     */
    private static PromoApi api;

    public Promo(Application context, String appId, Client client) {
        this.context = context;
        this.appId = appId;
        this.client = client;
        this.settings = AdSettings.getInstance(context);
        this.storageManager = new StorageManager(context);
        // TrackingApi gets the endpoint and version as they are at construction; later
        // setApiEndpoint or setApiVersion calls do not reach it.
        this.trackingApi = new TrackingApi(apiEndpoint, apiVersion);
        this.errorReporterImpl = new ErrorReporterImpl();

        // Builds api now so requests can be made straight after construction.
        rebuildApi();
    }

    public static synchronized void init(Application context, String appId) {
        // Each call replaces the singleton and, through the constructor, rebuilds the shared api.
        instance = new Promo(context, appId, getDefaultClient());
    }

    static synchronized Promo init(Application context, String appId, Client client) {
        instance = new Promo(context, appId, client);
        return instance;
    }

    public static synchronized Promo getInstance() {
        // Any use of Promo before init, including from views and dialogs, ends here.
        if (instance == null) throw new IllegalStateException("Not initialized");
        return instance;
    }

    private static Client getDefaultClient() {
        return new OkClient();
    }

    /**
     * Drops both the singleton and the shared api; getInstance then throws until init runs again.
     */
    static synchronized void clearInstance() {
        api = null;
        instance = null;
    }

    /**
     * Read at request time, so a change applies to the next screen, button or impression request.
     */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    void setPlatform(String platform) {
        this.platform = platform;
    }

    String getApiVersion() {
        return apiVersion;
    }

    void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public String getApiEndpoint() {
        return apiEndpoint;
    }

    public void setApiEndpoint(String apiEndpoint) {
        this.apiEndpoint = apiEndpoint;
        rebuildApi();
    }

    public void setLogEnabled(boolean enabled) {
        L.setLogEnabled(enabled);
    }

    private void rebuildApi() {
        RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(apiEndpoint)
                .setConverter(new PlistConverter())
                .setClient(client)
                .setLogLevel(L.isLoggingEnabled() ? RestAdapter.LogLevel.FULL : RestAdapter.LogLevel.NONE)
                .build();

        api = adapter.create(PromoApi.class);
    }

    void trackClick(String targetId, ClickSource targetType) {
        if (isTrackingEnabled) {
            // The click source is sent as its lower-cased name; the uuid and screen version are
            // read from AdSettings at call time.
            trackingApi.click(new ClickPostBody(appId, "", settings.getUuid(), settings.getScreenVersion(), targetId, targetType.toString().toLowerCase()))
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean success) {
                            L.e("Click result is " + (success ? "success" : "failure"));
                        }
                    });
        }
    }

    void impression() {
        if (isTrackingEnabled) {
            // Unlike clicks, impressions send platform and language rather than a target.
            trackingApi.impression(new ImpressionPostBody(appId, "", settings.getUuid(), settings.getScreenVersion(),
                    platform, languageCode))
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean success) {
                            L.e("Impression result is " + (success ? "success" : "failure"));
                        }
                    });
        }
    }

    public void showScreen(Context context) {
        context.startActivity(new Intent(context, PromoScreenActivity.class));
    }

    /**
     * Checked on each trackClick and impression call.
     */
    public void setTrackingEnabled(boolean isEnabled) {
        this.isTrackingEnabled = isEnabled;
    }

    /**
     * The given reporter sits behind errorReporterImpl, which getReporter returns and the content
     * flows report into.
     */
    public void setErrorReporter(@NonNull ErrorReporter errorReporter) {
        this.errorReporterImpl.setActualReporter(errorReporter);
    }

    @NonNull
    ErrorReporter getReporter() {
        return errorReporterImpl;
    }

    Observable<HashMap> apiScreenRequest() {
        // Screen calls send the screen version and button calls send the button version, each as
        // last recorded by readScreen or readButton.
        return api.screen(apiVersion, appId, "", settings.getUuid(), settings.getScreenVersion(), platform, languageCode);
    }

    Observable<ScreenOrder> apiScreenOrderRequest() {
        return api.screenOrder(apiVersion, appId, "", settings.getUuid(), settings.getScreenVersion(), platform, languageCode)
                .map(new Func1<HashMap, ScreenOrder>() {
                    @Override
                    public ScreenOrder call(HashMap hashMap) {
                        return new ScreenOrder(context, hashMap);
                    }
                });
    }

    Observable<HashMap> apiButtonRequest() {
        return api.button(apiVersion, appId, "", settings.getUuid(), settings.getButtonVersion(), platform, languageCode);
    }

    Observable<ButtonOrder> apiButtonOrderRequest() {
        return api.buttonOrder(apiVersion, appId, "", settings.getUuid(), settings.getButtonVersion(), platform, languageCode)
                .map(new Func1<HashMap, ButtonOrder>() {
                    @Override
                    public ButtonOrder call(HashMap hashMap) {
                        // ButtonOrder, like ScreenOrder, is built from the raw map with the
                        // application context.
                        return new ButtonOrder(context, hashMap);
                    }
                });
    }

    Observable<HelloResponse> apiHelloRequest() {
        return api.hello(apiVersion)
                .flatMap(new Func1<HashMap, Observable<HelloResponse>>() {
                    @Override
                    public Observable<HelloResponse> call(HashMap hashMap) {
                        HelloResponse helloResponse = new HelloResponse(hashMap);
                        // An unsuccessful hello becomes an error, so screen() and button() never
                        // reach their content request without a uuid.
                        if (!helloResponse.success) {
                            return Observable.error(new Exception("Could not perform hello-init"));
                        } else {
                            // Stored before the flatMap in screen() or button() subscribes to the
                            // deferred request, which reads it from settings.
                            settings.setUuid(helloResponse.uuid);
                            return Observable.just(helloResponse);
                        }

                    }
                });
    }

    Observable<Screen> screen() {
        // defer builds the request on subscription, so settings.getUuid() is read after any hello
        // response has stored the uuid; with a direct call it would be read now.
        final Observable<Screen> deferredRequest = Observable.defer(new Func0<Observable<Screen>>() {
            @Override
            public Observable<Screen> call() {
                return apiScreenRequest()
                        .onErrorReturn(new Func1<Throwable, HashMap>() {
                            @Override
                            public HashMap call(Throwable throwable) {
                                return null;
                            }
                        })
                        .flatMap(new Func1<HashMap, Observable<Screen>>() {
                            @Override
                            public Observable<Screen> call(HashMap hashMap) {
                                return readScreen(hashMap);
                            }
                        })
                        .flatMap(new Func1<Screen, Observable<Screen>>() {
                            @Override
                            public Observable<Screen> call(Screen screen) {
                                return loadAndApplyFilteredOrder(screen);
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                errorReporterImpl.report(throwable);
                            }
                        });
            }
        });
        // Without a uuid the hello request has to run first
        if (!settings.hasUuid()) {
            // hasUuid is checked when screen() is called, not when its result is subscribed.
            return apiHelloRequest()
                    .flatMap(new Func1<HelloResponse, Observable<Screen>>() {
                        @Override
                        public Observable<Screen> call(HelloResponse helloResponse) {
                            return deferredRequest;
                        }
                    });
        }

        return deferredRequest;
    }

    private Observable<Screen> readScreen(@Nullable HashMap response) {
        Screen screen;
        // The cache fallback covers both a failed request (null) and a response that ErrorResponse
        // recognises as an error.
        if (response == null || ErrorResponse.isErrorResponse(response)) {
            screen = storageManager.readScreen();
        } else {
            screen = new Screen(context, response);
            // Only fresh responses overwrite the cache; cached reads are not saved again.
            storageManager.saveScreen(screen);
        }

        // With no fresh content and nothing cached, the stream fails here.
        if (screen == null) {
            return Observable.error(new Exception("Tried to read screen from cache, but null was returned"));
        } else {
            // Records the version even for cached content, so later requests send the version
            // actually held.
            settings.setScreenVersion(screen.getVersion());
            return Observable.just(screen);
        }
    }

    private Observable<Screen> loadAndApplyFilteredOrder(final Screen screen) {
        // zip pairs the screen with the single order response; if the order request fails, the
        // original screen is emitted unordered instead of the whole stream failing.
        return Observable.zip(Observable.just(screen), apiScreenOrderRequest(),
                new Func2<Screen, ScreenOrder, Screen>() {
                    @Override
                    public Screen call(Screen screen, ScreenOrder order) {
                        screen.setOrder(order);
                        return screen;
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends Screen>>() {
                    @Override
                    public Observable<? extends Screen> call(Throwable throwable) {
                        return Observable.just(screen);
                    }
                });
    }

    Observable<Button> button() {
        // Same flow as screen(), using the button endpoints, the button version and the button
        // cache.
        final Observable<Button> deferredRequest = Observable.defer(new Func0<Observable<Button>>() {
            @Override
            public Observable<Button> call() {
                return apiButtonRequest()
                        .onErrorReturn(new Func1<Throwable, HashMap>() {
                            @Override
                            public HashMap call(Throwable throwable) {
                                return null;
                            }
                        })
                        .flatMap(new Func1<HashMap, Observable<Button>>() {
                            @Override
                            public Observable<Button> call(HashMap hashMap) {
                                return readButton(hashMap);
                            }
                        })
                        .flatMap(new Func1<Button, Observable<Button>>() {
                            @Override
                            public Observable<Button> call(Button button) {
                                return Observable.just(button);
                            }
                        })
                        .flatMap(new Func1<Button, Observable<Button>>() {
                            @Override
                            public Observable<Button> call(Button btn) {
                                return loadAndApplyFilteredOrder(btn);
                            }
                        })
                        .doOnError(new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                errorReporterImpl.report(throwable);
                            }
                        });
            }
        });
        // Without a uuid the hello request has to run first
        if (!settings.hasUuid()) {
            return apiHelloRequest()
                    .flatMap(new Func1<HelloResponse, Observable<Button>>() {
                        @Override
                        public Observable<Button> call(HelloResponse helloResponse) {
                            return deferredRequest;
                        }
                    });
        }

        return deferredRequest;
    }

    public boolean isGatingEnabled() {
        return isGatingEnabled;
    }

    /**
     * Read by AppClickHandler on each click, so a change applies to the next click.
     */
    public void setGatingEnabled(boolean gatingEnabled) {
        this.isGatingEnabled = gatingEnabled;
    }

    private Observable<Button> loadAndApplyFilteredOrder(final Button btn) {
        return Observable.zip(Observable.just(btn), apiButtonOrderRequest(),
                new Func2<Button, ButtonOrder, Button>() {
                    @Override
                    public Button call(Button button, ButtonOrder order) {
                        // Buttons use replaceOrder where screens use setOrder.
                        button.replaceOrder(order);
                        return button;
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<Button>>() {
                    @Override
                    public Observable<Button> call(Throwable throwable) {
                        return Observable.just(btn);
                    }
                });
    }

    private Observable<Button> readButton(@Nullable HashMap response) {
        Button btn;
        if (response == null || ErrorResponse.isErrorResponse(response)) {
            btn = storageManager.readButton();
        } else {
            btn = new Button(context, response);
            storageManager.saveButton(btn);
        }

        // As with screens, an empty cache with no usable response fails the stream.
        if (btn == null) {
            return Observable.error(new Exception("Tried to read button from cache, but null was returned"));
        } else {
            settings.setButtonVersion(btn.getVersion());
            return Observable.just(btn);
        }
    }
}
