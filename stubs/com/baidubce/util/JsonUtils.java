// Stand-in for the storage service client library (see README): hands on to Jackson.
package com.baidubce.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

public class JsonUtils {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static JsonNode jsonNodeOf(String json) throws IOException {
        return MAPPER.readTree(json);
    }
}
