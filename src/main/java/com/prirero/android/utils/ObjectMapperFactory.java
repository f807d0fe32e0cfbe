/*
 * Lazily builds one shared Jackson ObjectMapper and hands the same instance to every caller of
 * getObjectMapper. The mapper reads and writes fields only, of any visibility, and names them in
 * snake case while keeping a leading underscore. It tolerates unquoted names, comments, single
 * quotes and unknown properties, leaves out nulls, writes dates as text, and routes
 * SpotManRowNavDoc through its own deserializer. Both static accessors are synchronized, so
 * concurrent first calls create one factory and one mapper.
 */
package com.prirero.android.utils;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.BeanDescription;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.deser.BeanDeserializerModifier;
import com.fasterxml.jackson.databind.introspect.VisibilityChecker;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.prirero.android.models.SpotManRowNavDoc;
import com.prirero.android.models.SpotManRowNavDocDeserializer;

public class ObjectMapperFactory
{	
	protected static ObjectMapperFactory mInstance;
	protected static ObjectMapper mMapper = null;

    /**
     * Jackson's base strategy drops an underscore at the start of a name, so translate adds it
     * back. For example, "_id" gives "_id" rather than "id", and "startDate" gives "start_date".
     */
    private static class PrireRoJsonNamingStrategy extends PropertyNamingStrategy.LowerCaseWithUnderscoresStrategy {

        private static final long serialVersionUID = -1588956539856794316L;

        @Override
        public String translate(String input)
        {
            String result =  super.translate(input);
            // Keep the leading underscore of the property name
            if (input.charAt(0)=='_') {
                result = "_" + result;
            }
            return result;
        }
    }
	
	private ObjectMapperFactory()
	{	
	}
	
	/**
	 * Lazy singleton; the private constructor makes this the only way to obtain an instance.
	 */
	public static synchronized ObjectMapperFactory getInstance() 
	{ 
		if (mInstance == null) 
		{ 
			mInstance = new ObjectMapperFactory();
		}
 
		return mInstance;
	}
	
	/**
	 * Creates the factory if needed, then builds the mapper once. Later calls return the same
	 * configured object, so changing its settings affects every user.
	 */
	public static synchronized ObjectMapper getObjectMapper()
	{
		if (mInstance == null)
		{
			ObjectMapperFactory.getInstance();
		}
		
		if (mMapper == null)
		{
			mMapper = mInstance.createObjectMapper();
		}
		
		return mMapper;
	}
	
	/**
	 * Stores the new mapper in mMapper before setup, and getObjectMapper then assigns the same
	 * object again.
	 */
	private synchronized ObjectMapper createObjectMapper()
	{
		mMapper = new ObjectMapper();
		
		return setupObjectMapper(mMapper);
	}
	
	protected ObjectMapper setupObjectMapper(ObjectMapper om)
	{
		// Disable serialization of Dates into timestamps
		om.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
		// Ignore properties the models don't know
		om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		// Lenient JSON parsing
		om.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
		om.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
		om.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
		// Serialize non-null values only
		om.setSerializationInclusion(JsonInclude.Include.NON_NULL);
		// Snake-case property names, keeping leading underscores
        om.setPropertyNamingStrategy(new PrireRoJsonNamingStrategy());
		// All accessors are switched off first and fields are then switched back on for any
		// visibility. As a result getters, setters and creators are ignored, and private fields
		// are used directly.
		VisibilityChecker<?> cfg = om.getSerializationConfig().getDefaultVisibilityChecker();
		cfg = cfg.withVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE);
		cfg = cfg.withFieldVisibility(JsonAutoDetect.Visibility.ANY);
		om.setVisibilityChecker(cfg);

		// Custom deserializer for SpotManRowNavDoc
		SimpleModule module = new SimpleModule();
		module.setDeserializerModifier(new BeanDeserializerModifier()
		{
			@Override
			public JsonDeserializer<?> modifyDeserializer(DeserializationConfig config, BeanDescription beanDesc, JsonDeserializer<?> deserializer)
			{
				// Only the exact class matches, so subclasses keep their default deserializer. The
				// custom deserializer receives the default one as its argument.
				if (beanDesc.getBeanClass() == SpotManRowNavDoc.class) {
					return new SpotManRowNavDocDeserializer(deserializer);
				}

				return deserializer;
			}
		});
		om.registerModule(module);
		
		return om;
	}
}
