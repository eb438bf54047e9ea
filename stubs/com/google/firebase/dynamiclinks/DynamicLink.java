// Stand-in for firebase-dynamic-links (its old API is not served here): DynamicLink's builders. The link
// is built here, not by a server: https://<domain>/?link=<deep link>&apn=<package>&amv=<min version>
// &st=<title>&sd=<description>&si=<image url>.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class DynamicLink
{
    public static final class Builder
    {
        private Uri link;
        private String domain;
        private AndroidParameters androidParameters;
        private SocialMetaTagParameters socialParameters;

        Builder()
        {
        }

        public Builder setLink(Uri link)
        {
            this.link = link;
            return this;
        }

        public Builder setDynamicLinkDomain(String domain)
        {
            this.domain = domain;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters androidParameters)
        {
            this.androidParameters = androidParameters;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialParameters)
        {
            this.socialParameters = socialParameters;
            return this;
        }

        /**
         * Fails when the deep link or the domain is missing. The suffix option changes nothing here.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix)
        {
            if (link == null || domain == null)
                return Tasks.forException(new IllegalArgumentException("Missing link or dynamic link domain"));
            Uri.Builder uri = new Uri.Builder().scheme("https").authority(domain).path("/")
                    .appendQueryParameter("link", link.toString());
            if (androidParameters != null)
            {
                uri.appendQueryParameter("apn", androidParameters.packageName);
                uri.appendQueryParameter("amv", String.valueOf(androidParameters.minimumVersion));
            }
            if (socialParameters != null)
            {
                appendIfSet(uri, "st", socialParameters.title);
                appendIfSet(uri, "sd", socialParameters.description);
                appendIfSet(uri, "si", socialParameters.imageUrl != null ? socialParameters.imageUrl.toString() : null);
            }
            // The task's result is this long link, with each set parameter in its query, built
            // with no server call; Firebase instead asks its service for a short link, whose path
            // length the suffix option chooses, and fails the task when that request fails.
            final Uri shortLink = uri.build();
            return Tasks.forResult(new ShortDynamicLink()
            {
                @Override
                public Uri getShortLink()
                {
                    return shortLink;
                }
            });
        }

        private static void appendIfSet(Uri.Builder uri, String key, String value)
        {
            if (value != null)
                uri.appendQueryParameter(key, value);
        }
    }

    public static final class AndroidParameters
    {
        String packageName;
        int minimumVersion;

        public static final class Builder
        {
            private final AndroidParameters parameters = new AndroidParameters();

            public Builder(String packageName)
            {
                parameters.packageName = packageName;
            }

            public Builder setMinimumVersion(int minimumVersion)
            {
                parameters.minimumVersion = minimumVersion;
                return this;
            }

            public AndroidParameters build()
            {
                return parameters;
            }
        }
    }

    public static final class SocialMetaTagParameters
    {
        String title;
        String description;
        Uri imageUrl;

        public static final class Builder
        {
            private final SocialMetaTagParameters parameters = new SocialMetaTagParameters();

            public Builder setTitle(String title)
            {
                parameters.title = title;
                return this;
            }

            public Builder setDescription(String description)
            {
                parameters.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl)
            {
                parameters.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build()
            {
                return parameters;
            }
        }
    }
}
