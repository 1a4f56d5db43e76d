/*
 * Three quality levels passed through PlayerFacade when starting video or changing the definition.
 */
package garvalix;

public enum VideoDefinition {
	QCIDefinition_High, QCIDefinition_Standard, QCIDefinition_Fluent
}
