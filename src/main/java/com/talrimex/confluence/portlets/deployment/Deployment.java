package com.talrimex.confluence.portlets.deployment;

/**
 * One deployment entry, kept by Storage under the alias "deployment".
 */
public class Deployment {
}
