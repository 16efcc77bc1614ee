/*
 * Describes one module's installed state, version and update availability. The dependencies field
 * nests further module entries to form a tree. The class exposes getters only.
 */
package com.obroro.apphost.entity;

import java.util.List;

public class JModuleStatusResponseDTO {

  private String id;
  private String name;
  private boolean isInstalled;
  private String status;
  private String version;
  private Boolean hasUpdate;
  private String lastVersion;
  private List<JModuleStatusResponseDTO> dependencies;
  private String errors;

  public String getId() {
    return id;
  }

  public String getName() {
    return name;
  }

  public boolean getIsInstalled() {
    return isInstalled;
  }

  public String getStatus() {
    return status;
  }

  public String getVersion() {
    return version;
  }

  /**
   * Boxed, unlike isInstalled, so it can be null when no value was set.
   */
  public Boolean getHasUpdate() {
    return hasUpdate;
  }

  public String getLastVersion() {
    return lastVersion;
  }

  public List<JModuleStatusResponseDTO> getDependencies() {
    return dependencies;
  }

  public String getErrors() {
    return errors;
  }
}
