/*
 * Stand-in for the installer framework's Unix launcher distribution base
 * (com.installshield.wizard.platform.common.distribution).
 */
package com.installshield.wizard.platform.common.distribution;

import com.installshield.isje.wizard.LauncherDistribution;

public abstract class AbstractUnixDistribution extends LauncherDistribution {
}
