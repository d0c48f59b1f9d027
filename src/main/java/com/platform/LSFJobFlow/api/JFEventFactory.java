package com.platform.LSFJobFlow.api;

/**
 * Builds events from their generator type and definition text, the two parts in which events
 * travel in flow definitions and server answers.
 */
public class JFEventFactory {

    private static final JFEventFactory m_factory = new JFEventFactory();

    private JFEventFactory() {
    }

    /**
     * @return the factory.
     */
    public static JFEventFactory getEventFactory() {
        return m_factory;
    }

    /**
     * Builds an event of the kind that the generator type names and initializes it from the
     * definition. A job event keeps the generator type it was built with ("lsf", "manual",
     * "local" or "otherbatch").
     * @param type the generator type, as getEventGeneratorType returns it.
     * @param definition the definition, as generateDefinition returns it.
     * @return the event; it refers to no job, flow or array object yet.
     * @throws JFException if the type is unknown or the definition is invalid.
     * @throws NullPointerException if the definition is null.
     */
    public JFEvent createEvent(String type, String definition) throws JFException {
        JFEvent event = newEvent(type);
        if (event == null) {
            throw new JFException(JFResource.getString("EVENT_GENERATOR_UNKNOWN", new Object[] { type }));
        }

        event.initFromDefinition(definition);
        if (event instanceof JFJobEvent) {
            ((JFJobEvent) event).setEventGeneratorType(type);
        }
        return event;
    }

    /**
     * @return an empty event of the kind that the generator type names, or null for an unknown
     *         type.
     */
    private JFEvent newEvent(String type) {
        if (type == null) {
            return null;
        }
        if (type.equals(JFJobEvent.EVENT_GENERATOR_TYPE_LSF)
                || type.equals(JFJobEvent.EVENT_GENERATOR_TYPE_MANUAL)
                || type.equals(JFJobEvent.EVENT_GENERATOR_TYPE_LOCAL)
                || type.equals(JFJobEvent.EVENT_GENERATOR_TYPE_OTHER_BATCH)) {
            return new JFJobEvent();
        } else if (type.equals(JFJobArrayEvent.EVENT_GENERATOR_TYPE)) {
            return new JFJobArrayEvent();
        } else if (type.equals(JFJobExceptionEvent.EVENT_GENERATOR_TYPE)) {
            return new JFJobExceptionEvent();
        } else if (type.equals(JFJobArrayExceptionEvent.EVENT_GENERATOR_TYPE)) {
            return new JFJobArrayExceptionEvent();
        } else if (type.equals(JFFlowEvent.EVENT_GENERATOR_TYPE)) {
            return new JFFlowEvent();
        } else if (type.equals(JFFlowArrayEvent.EVENT_GENERATOR_TYPE)) {
            return new JFFlowArrayEvent();
        } else if (type.equals(JFFlowExceptionEvent.EVENT_GENERATOR_TYPE)) {
            return new JFFlowExceptionEvent();
        } else if (type.equals(JFFlowArrayExceptionEvent.EVENT_GENERATOR_TYPE)) {
            return new JFFlowArrayExceptionEvent();
        } else if (type.equals(JFDynamicFlowEvent.EVENT_GENERATOR_TYPE)) {
            return new JFDynamicFlowEvent();
        } else if (type.equals(JFDynamicFlowArrayEvent.EVENT_GENERATOR_TYPE)) {
            return new JFDynamicFlowArrayEvent();
        } else if (type.equals(JFDynamicFlowExceptionEvent.EVENT_GENERATOR_TYPE)) {
            return new JFDynamicFlowExceptionEvent();
        } else if (type.equals(JFDynamicFlowArrayExceptionEvent.EVENT_GENERATOR_TYPE)) {
            return new JFDynamicFlowArrayExceptionEvent();
        } else if (type.equals(JFFileEvent.EVENT_GENERATOR_TYPE)) {
            return new JFFileEvent();
        } else if (type.equals(JFTimeEvent.EVENT_GENERATOR_TYPE)) {
            return new JFTimeEvent();
        } else if (type.equals(JFVariableEvent.EVENT_GENERATOR_TYPE_VE)) {
            return new JFVariableEvent();
        } else if (type.equals(JFLinkEvent.EVENT_GENERATOR_TYPE)) {
            return new JFLinkEvent();
        }
        return null;
    }
}
