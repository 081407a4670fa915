package com.eh.shared.appmanager.services;

/**
 * Base class for all service requests
 */
public abstract class BaseServiceRequest {
}
