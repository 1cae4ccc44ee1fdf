package com.talrimex.confluence.portlets.deployment;

import java.util.ArrayList;

/**
 * A list of Deployment entries, kept by Storage under the alias "deploymentlist".
 */
public class DeploymentList extends ArrayList {
}
