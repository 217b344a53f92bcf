/*
 * Retrofit converter for the promo server, which speaks XML plist: answers are read with dd-plist
 * into plain Java objects (a dictionary becomes a HashMap), and bodies are written from them.
 */
package com.quarito.promo;

import com.dd.plist.NSObject;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import retrofit.converter.ConversionException;
import retrofit.converter.Converter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedOutput;

class PlistConverter implements Converter {
    @Override
    public Object fromBody(TypedInput body, Type type) throws ConversionException {
        try (InputStream in = body.in()) {
            return PropertyListParser.parse(in).toJavaObject();
        } catch (Exception e) {
            throw new ConversionException(e);
        }
    }

    @Override
    public TypedOutput toBody(Object object) {
        byte[] plist = NSObject.fromJavaObject(object).toXMLPropertyList().getBytes(StandardCharsets.UTF_8);
        return new TypedByteArray("application/x-plist", plist);
    }
}
