package com.ixtabex.auto;

import android.content.pm.ApplicationInfo;

import androidx.car.app.CarAppService;
import androidx.car.app.R;
import androidx.car.app.Session;
import androidx.car.app.validation.HostValidator;

public final class IxtaBexCarAppService extends CarAppService {
    @Override// androidx.car.app.CarAppService
    public HostValidator createHostValidator() {
        // Debuggable builds accept any host; other builds accept only the hosts in the allowlist
        // resource.
        if ((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return HostValidator.ALLOW_ALL_HOSTS_VALIDATOR;
        } else {
            return new HostValidator.Builder(getApplicationContext()).addAllowedHosts(R.array.hosts_allowlist_sample).build();
        }
    }

    @Override// androidx.car.app.CarAppService
    public Session onCreateSession() {
        return new IxtaBexSession();
    }
}
