// Stand-in for Google+ of Play services: the stand-in account is signed in on this device, its
// account name the system property google.standin.email, its person's id google.standin.id and
// birthday google.standin.birthday; without the id there is no current person.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Plus {
    public static final Api<PlusOptions> API = new Api<PlusOptions>("Plus.API");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();

    private Plus() {
    }

    public static final class PlusOptions implements Api.ApiOptions.Optional {
        private final List<String> activityTypes;

        private PlusOptions(List<String> activityTypes) {
            this.activityTypes = Collections.unmodifiableList(activityTypes);
        }

        public List<String> getActivityTypes() {
            return activityTypes;
        }

        public static final class Builder {
            private final List<String> activityTypes = new ArrayList<String>();

            public Builder addActivityTypes(String... types) {
                Collections.addAll(activityTypes, types);
                return this;
            }

            public PlusOptions build() {
                return new PlusOptions(activityTypes);
            }
        }
    }

    public static final class Account {
        private Account() {
        }

        /**
         * Ignores the client and reads a system property, unlike the real API, which gives the
         * account of the connected client.
         */
        public String getAccountName(GoogleApiClient client) {
            return System.getProperty("google.standin.email");
        }
    }

    public static final class People {
        private People() {
        }

        public Person getCurrentPerson(GoogleApiClient client) {
            final String id = System.getProperty("google.standin.id");
            if (id == null) {
                return null;
            }
            return new Person() {
                @Override
                public String getId() {
                    return id;
                }

                @Override
                public boolean hasBirthday() {
                    return getBirthday() != null;
                }

                @Override
                public String getBirthday() {
                    return System.getProperty("google.standin.birthday");
                }

                @Override
                public boolean hasImage() {
                    // This stub never has a profile image, whatever the account, while the real
                    // person reports its image.
                    return false;
                }

                @Override
                public Image getImage() {
                    return null;
                }
            };
        }
    }
}
