// Stand-in for Firebase Dynamic Links' DynamicLink and its builders: the long link is the domain
// prefix with every parameter given in its query, in the order given; a short link would need the
// link service, which can't be reached here, so a short-link request fails.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DynamicLink {
    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    /** Query parameters of one kind, as they go into the link. */
    abstract static class Parameters {
        final Map<String, String> query = new LinkedHashMap<>();

        void put(String name, Object value) {
            // Parameter names here are spelled out, such as android_package, while Firebase's long
            // links use short keys such as apn and ibi.
            query.put(name, String.valueOf(value));
        }
    }

    public static final class Builder {
        private final Parameters link = new Parameters() {};
        private String domainUriPrefix;

        Builder() {}

        public Builder setLink(Uri uri) {
            link.put("link", uri);
            return this;
        }

        public Builder setDomainUriPrefix(String prefix) {
            domainUriPrefix = prefix;
            return this;
        }

        public Builder setNavigationInfoParameters(NavigationInfoParameters parameters) {
            return add(parameters);
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            return add(parameters);
        }

        public Builder setIosParameters(IosParameters parameters) {
            return add(parameters);
        }

        public Builder setGoogleAnalyticsParameters(GoogleAnalyticsParameters parameters) {
            return add(parameters);
        }

        public Builder setItunesConnectAnalyticsParameters(ItunesConnectAnalyticsParameters parameters) {
            return add(parameters);
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            return add(parameters);
        }

        private Builder add(Parameters parameters) {
            link.query.putAll(parameters.query);
            return this;
        }

        public DynamicLink buildDynamicLink() {
            // Nothing checks here that a domain prefix was set, unlike Firebase, which throws
            // IllegalArgumentException when it is missing.
            Uri.Builder uri = Uri.parse(domainUriPrefix).buildUpon();
            for (Map.Entry<String, String> parameter : link.query.entrySet()) {
                uri.appendQueryParameter(parameter.getKey(), parameter.getValue());
            }
            return new DynamicLink(uri.build());
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            TaskCompletionSource<ShortDynamicLink> source = new TaskCompletionSource<>();
            // This always fails here, while Firebase sends the long link to its service and
            // completes with the short one.
            source.setException(new IOException("no link service reachable to shorten " + buildDynamicLink().getUri()));
            return source.getTask();
        }
    }

    public static final class NavigationInfoParameters extends Parameters {
        public static final class Builder {
            private final NavigationInfoParameters parameters = new NavigationInfoParameters();

            public Builder setForcedRedirectEnabled(boolean enabled) {
                parameters.put("forced_redirect", enabled);
                return this;
            }

            public NavigationInfoParameters build() {
                return parameters;
            }
        }
    }

    public static final class AndroidParameters extends Parameters {
        public static final class Builder {
            private final AndroidParameters parameters = new AndroidParameters();

            public Builder(String packageName) {
                parameters.put("android_package", packageName);
            }

            public Builder setFallbackUrl(Uri url) {
                parameters.put("android_fallback_url", url);
                return this;
            }

            public Builder setMinimumVersion(int version) {
                parameters.put("android_minimum_version", version);
                return this;
            }

            public AndroidParameters build() {
                return parameters;
            }
        }
    }

    public static final class IosParameters extends Parameters {
        public static final class Builder {
            private final IosParameters parameters = new IosParameters();

            public Builder(String bundleId) {
                parameters.put("ios_bundle_id", bundleId);
            }

            public Builder setAppStoreId(String id) {
                parameters.put("ios_app_store_id", id);
                return this;
            }

            public Builder setFallbackUrl(Uri url) {
                parameters.put("ios_fallback_url", url);
                return this;
            }

            public Builder setMinimumVersion(String version) {
                parameters.put("ios_minimum_version", version);
                return this;
            }

            public IosParameters build() {
                return parameters;
            }
        }
    }

    public static final class GoogleAnalyticsParameters extends Parameters {
        public static final class Builder {
            private final GoogleAnalyticsParameters parameters = new GoogleAnalyticsParameters();

            public Builder setCampaign(String campaign) {
                parameters.put("campaign", campaign);
                return this;
            }

            public GoogleAnalyticsParameters build() {
                return parameters;
            }
        }
    }

    public static final class ItunesConnectAnalyticsParameters extends Parameters {
        public static final class Builder {
            private final ItunesConnectAnalyticsParameters parameters = new ItunesConnectAnalyticsParameters();

            public Builder setCampaignToken(String token) {
                parameters.put("campaign_token", token);
                return this;
            }

            public ItunesConnectAnalyticsParameters build() {
                return parameters;
            }
        }
    }

    public static final class SocialMetaTagParameters extends Parameters {
        public static final class Builder {
            private final SocialMetaTagParameters parameters = new SocialMetaTagParameters();

            public Builder setTitle(String title) {
                parameters.put("social_title", title);
                return this;
            }

            public Builder setDescription(String description) {
                parameters.put("social_description", description);
                return this;
            }

            public Builder setImageUrl(Uri url) {
                parameters.put("social_image_url", url);
                return this;
            }

            public SocialMetaTagParameters build() {
                return parameters;
            }
        }
    }
}
