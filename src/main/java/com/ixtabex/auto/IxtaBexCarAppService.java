package com.ixtabex.auto;

import androidx.car.app.CarAppService;
import androidx.car.app.R;
import androidx.car.app.Session;
import androidx.car.app.validation.HostValidator;

public final class IxtaBexCarAppService extends CarAppService {
    @Override// androidx.car.app.CarAppService
    public HostValidator createHostValidator() {
        // Bit 2 is ApplicationInfo.FLAG_DEBUGGABLE. Debuggable builds accept any host; other
        // builds accept only the hosts in the allowlist resource.
        if ((getApplicationInfo().flags & 2) != 0) {
            HostValidator hostValidator = HostValidator.ALLOW_ALL_HOSTS_VALIDATOR;
            hostValidator.getClass();
            return hostValidator;
        } else {
            HostValidator hostValidator1 = new HostValidator.Builder(getApplicationContext()).addAllowedHosts(R.array.hosts_allowlist_sample).build();
            hostValidator1.getClass();
            return hostValidator1;
        }
    }

    @Override// androidx.car.app.CarAppService
    public Session onCreateSession() {
        return new IxtaBexSession();
    }
}
