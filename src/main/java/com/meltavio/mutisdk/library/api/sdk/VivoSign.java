/*
 * Builds the payment request for the vivo union SDK. getSignature copies order fields from an
 * OrderBean into a map under the key names used for signing, and VivoSignUtils signs that map with
 * the app key. createPayInfo calls getSignature and then puts the same OrderBean values into a
 * VivoPayInfo builder, adding the signature and the vivo user id. Because both methods read the
 * same bean, the signed values match the values sent.
 */
package com.meltavio.mutisdk.library.api.sdk;

import com.meltavio.mutisdk.library.api.sdk.bean.OrderBean;
import com.meltavio.mutisdk.library.api.sdk.util.VivoSignUtils;
import com.vivo.unionsdk.open.VivoPayInfo;

import java.util.HashMap;

public class VivoSign {


    /**
     * 生成vivo支付的签名
     * @param appid vivo 开放平台申请
     * @param appKey vivo 开放平台申请的appkey
     */
    public static String getSignature(String appid,String appKey,OrderBean orderBean){
        // Each map key names a payment field as it is signed; the role level goes in under
        // "level", and the server name comes from getCpSname.
        HashMap<String, String> params = new HashMap<>();
        params.put("appId", appid);
        params.put("cpOrderNumber", orderBean.getCpOrderNumber());
        params.put("notifyUrl", orderBean.getNotifyUrl());
        params.put("orderAmount", orderBean.getOrderAmount());
        params.put("productDesc", orderBean.getProductDesc());
        params.put("productName", orderBean.getProductName());
        params.put("roleId", orderBean.getRoleId());
        params.put("level", orderBean.getRoleLevel());
        params.put("roleName", orderBean.getRoleName());
        params.put("serverName", orderBean.getCpSname());
        // VivoSignUtils decides how the map and the key are combined into the signature string.
        return VivoSignUtils.getVivoSign(params,appKey);
    }


    public static VivoPayInfo createPayInfo(String appid, String appKey,String vivouserId, OrderBean orderBean){
        // The signature is computed first so the builder below can carry it together with the
        // exact field values it was made from.
        String signature = getSignature(appid,appKey,orderBean);
        VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder()
                .setAppId(appid)
                .setCpOrderNo(orderBean.getCpOrderNumber())
                .setNotifyUrl(orderBean.getNotifyUrl())
                .setOrderAmount(orderBean.getOrderAmount())
                .setProductDesc(orderBean.getProductDesc())
                .setProductName(orderBean.getProductName())
                .setRoleId(orderBean.getRoleId())
                .setRoleLevel(orderBean.getRoleLevel())
                .setRoleName(orderBean.getRoleName())
                .setServerName(orderBean.getCpSname())
                .setVivoSignature(signature)
                .setExtUid(vivouserId)
                .build();

        return vivoPayInfo;
    }


}
