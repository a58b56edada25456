/*
 * Serializes any object to a JSON string through one shared Jackson mapper that leaves out null,
 * absent and empty values, such as empty strings and empty lists.
 */
package com.galvono.common.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class JsonUtil {

  private static final ObjectMapper WITHOUT_EMPTY =
      new ObjectMapper().setDefaultPropertyInclusion(JsonInclude.Include.NON_EMPTY);

  public static String covertObjectToStringWithoutEmpty(Object object)
      throws JsonProcessingException {
    return WITHOUT_EMPTY.writeValueAsString(object);
  }

}
