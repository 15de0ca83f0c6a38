/*
 * Serialises any object to a JSON string with one shared Jackson ObjectMapper, rethrowing
 * Jackson's checked processing failure as the unchecked LorbeniaJsonException with the same
 * message and cause.
 */
package cn.ac.lorbenia.codec.text;

import cn.ac.lorbenia.exception.LorbeniaJsonException;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

public class JsonCodec {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String toJson(Object value) {
        try {
            return MAPPER.writeValueAsString(value);
        } catch (JsonProcessingException ex) {
            throw new LorbeniaJsonException(ex.getMessage(), ex);
        }
    }
}
