package com.welnomex.command.monitoring;

/**
 * Number of executions of one named component (an EJB, or a servlet as "webapp#servlet").
 */
public interface ExecutionCount extends java.io.Serializable {
  String getName();
  long getCount();
}
