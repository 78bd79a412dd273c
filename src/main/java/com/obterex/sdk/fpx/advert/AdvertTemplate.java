package com.obterex.sdk.fpx.advert;

import com.obterex.sdk.fpx.core.wrapper.WrapperLifecycleTemplate;
import com.obterex.sdk.fpx.core.wrapper.permission.PermissionInfo;

import java.util.List;
import java.util.Map;

/**
 * Base class for advert plugins chosen by class name from sdk_list.
 */
public abstract class AdvertTemplate extends WrapperLifecycleTemplate {

    public abstract void track(String eventID, Map<String, Object> args);

    public abstract List<PermissionInfo> providerPermission();

    public abstract String getAdvertName();

    public abstract String getAdvertVersion();
}
