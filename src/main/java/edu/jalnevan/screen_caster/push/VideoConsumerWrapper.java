/*
 * Subtype of VideoConsumer that adds no methods of its own.
 */
package edu.jalnevan.screen_caster.push;

public interface VideoConsumerWrapper extends VideoConsumer
{

}
