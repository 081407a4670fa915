package com.eh.shared.appmanager.services;

/**
 * GetSecurityTokenResponse object
 */
public class GetSecurityTokenResponse extends BaseServiceResponse {

}
