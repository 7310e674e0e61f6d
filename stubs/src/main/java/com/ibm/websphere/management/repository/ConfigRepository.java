/*
 * Stand-in for WebSphere's ConfigRepository
 * (com.ibm.websphere.management.repository.ConfigRepository): the configuration documents,
 * addressed by URI relative to the config directory (e.g.
 * "cells/localCell/applications/shop.ear/deployments/shop/deployment.xml").
 */
package com.ibm.websphere.management.repository;

public interface ConfigRepository {
	DocumentContentSource extract(String uri) throws Exception;
}
