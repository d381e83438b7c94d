/*
 * Empty serializable type whose runtime class tells HttpResult what to parse.
 */
package com.example.yuewuyou.util;

import java.io.Serializable;

public class BaseData implements Serializable
  {
  }
