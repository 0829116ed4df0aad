-- Schema of every table the SQL names (H2 in MODE=MSSQLServer stands in for SQL Server).
CREATE TABLE Properties (propkey VARCHAR(200) PRIMARY KEY, propValue VARCHAR(2000));
CREATE TABLE IdentifierRegistry (rootKey VARCHAR(100) PRIMARY KEY, nextId INT NOT NULL);

CREATE TABLE Actions (actionId INT PRIMARY KEY, actionName VARCHAR(200) NOT NULL UNIQUE);
CREATE TABLE Roles (roleId INT PRIMARY KEY, name VARCHAR(100));
CREATE TABLE ActionCollection (collectionId INT NOT NULL, actionId INT NOT NULL);
CREATE TABLE RoleCollection (roleCollectionId INT NOT NULL, roleName VARCHAR(100) NOT NULL);
CREATE TABLE RolePermissions (roleId INT NOT NULL, operationId INT NOT NULL, collectionId INT NOT NULL);

CREATE TABLE Folder (folderId INT PRIMARY KEY, parentId INT, name VARCHAR(200) NOT NULL);
CREATE TABLE SearchFolders (searchId INT PRIMARY KEY, treePath VARCHAR(200) NOT NULL);
CREATE TABLE RoleAccess (roleId INT NOT NULL, criteriaId INT NOT NULL);
CREATE TABLE RestrictedFolders (roleId INT NOT NULL, folderId INT NOT NULL);

-- roleId names the user's RoleCollection; it is text, as the code compares it with 'GUEST'.
CREATE TABLE [User] (login VARCHAR(100) PRIMARY KEY, passwd VARCHAR(200), name VARCHAR(200), company VARCHAR(200),
  email VARCHAR(200), roleId VARCHAR(20), publicationId INT);

CREATE TABLE FileRepository (folderId INT PRIMARY KEY, absoluteUNC VARCHAR(1000) NOT NULL, relativePathURL VARCHAR(1000) NOT NULL);
CREATE TABLE Family (familyId INT PRIMARY KEY, name VARCHAR(50) NOT NULL);
CREATE TABLE Asset (assetId INT PRIMARY KEY, familyId INT NOT NULL, machineType VARCHAR(20), name VARCHAR(200), fileName VARCHAR(200) NOT NULL);
CREATE TABLE AssetFolder (assetId INT NOT NULL, folderId INT NOT NULL);

CREATE TABLE CustomField (customFieldId INT PRIMARY KEY, name VARCHAR(100) NOT NULL, type VARCHAR(20) NOT NULL, mandatory BOOLEAN DEFAULT FALSE);
CREATE TABLE CustomFieldCollection (collectionId INT PRIMARY KEY, name VARCHAR(100), type VARCHAR(20), language VARCHAR(10), visible BOOLEAN);
CREATE TABLE CustomFieldCollectionField (collectionId INT NOT NULL, customFieldId INT NOT NULL);
CREATE TABLE CustomFieldValue (bucket VARCHAR(10) NOT NULL, collectionId INT NOT NULL, customFieldId INT NOT NULL, seqNo INT NOT NULL,
  cfValue VARCHAR(2000));

-- orderId, basefolder and zipIt are read back as text by Order.setRowSet.
CREATE TABLE CMOrder (orderId VARCHAR(20) PRIMARY KEY, orderDate DATE, companyName VARCHAR(200), ownerName VARCHAR(200),
  phone VARCHAR(50), email VARCHAR(200), resolution VARCHAR(50), login VARCHAR(100), passwd VARCHAR(200), basefolder VARCHAR(20),
  folder VARCHAR(100), delivery VARCHAR(50), instructions VARCHAR(2000), status VARCHAR(50), name VARCHAR(200), zipIt VARCHAR(5));
CREATE TABLE AssetOrder (orderId INT NOT NULL, assetId INT NOT NULL, copyId VARCHAR(50), label VARCHAR(100), value VARCHAR(2000));
