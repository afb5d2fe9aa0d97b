#!/bin/bash
# Makes the software card used in place of a smart card: a SoftHSM2 token "CNS" (user PIN 12345678,
# security-officer PIN / PUK 87654321) holding an RSA key and its certificate (label "firma"),
# issued by a test CA whose certificate is put in ../elencoprivato as a trusted CA. The CA's CRL
# (token/testca.crl) is named by the certificate's distribution point on 127.0.0.1:18080.
# For the verify tests it also makes, as PKCS#12 files (password "test"): revoked.p12, a signer
# revoked in that CRL; ldap.p12, a signer whose distribution point is on LDAP at 127.0.0.1:18389;
# untrusted.p12, a signer issued by a CA that is not trusted.
# Usage: .ci/make-token.sh   (from the project root; does nothing when token/ exists)
set -e
cd "$(dirname "$0")/.."
DIR=$PWD/token
[ -f "$DIR/softhsm2.conf" ] && exit 0
LIB=/usr/lib/softhsm/libsofthsm2.so
mkdir -p "$DIR/tokens" "$DIR/ca"
printf 'directories.tokendir = %s/tokens\nobjectstore.backend = file\n' "$DIR" > "$DIR/softhsm2.conf"
export SOFTHSM2_CONF=$DIR/softhsm2.conf
cd "$DIR"
touch ca/index.txt; echo 1000 > ca/serial; echo 1000 > ca/crlnumber
cat > ca.cnf <<CNF
[ca]
default_ca = testca
[testca]
dir = $DIR/ca
database = \$dir/index.txt
new_certs_dir = \$dir
certificate = \$dir/ca.pem
private_key = \$dir/ca.key
serial = \$dir/serial
crlnumber = \$dir/crlnumber
default_md = sha256
default_days = 3650
default_crl_days = 3650
policy = anything
[anything]
commonName = supplied
countryName = optional
organizationName = optional
[signer]
keyUsage = critical, nonRepudiation
certificatePolicies = 1.3.76.16.2.1
crlDistributionPoints = URI:http://127.0.0.1:18080/testca.crl
subjectKeyIdentifier = hash
authorityKeyIdentifier = keyid
[ldapsigner]
keyUsage = critical, nonRepudiation
crlDistributionPoints = URI:ldap://127.0.0.1:18389/cn=Test%20CA?certificateRevocationList
CNF
openssl req -x509 -newkey rsa:2048 -nodes -keyout ca/ca.key -out ca/ca.pem -days 3650 \
  -subj "/C=IT/O=Test CA/CN=Test CA" -addext "keyUsage=critical,keyCertSign,cRLSign" 2>/dev/null
openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out firma.key 2>/dev/null
openssl req -new -key firma.key -subj "/C=IT/O=Test/CN=Mario Rossi" -out firma.csr
openssl ca -batch -config ca.cnf -extensions signer -notext -in firma.csr -out firma.pem 2>/dev/null
signer() { # name subject extensions
  openssl genpkey -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out $1.key 2>/dev/null
  openssl req -new -key $1.key -subj "$2" -out $1.csr
  openssl ca -batch -config ca.cnf -extensions $3 -notext -in $1.csr -out $1.pem 2>/dev/null
  openssl pkcs12 -export -inkey $1.key -in $1.pem -out $1.p12 -passout pass:test
}
signer revoked "/C=IT/O=Test/CN=Revocato" signer
signer ldap "/C=IT/O=Test/CN=Luigi Verdi" ldapsigner
openssl ca -config ca.cnf -revoke revoked.pem -crl_reason keyCompromise 2>/dev/null
openssl req -x509 -newkey rsa:2048 -nodes -keyout other-ca.key -out other-ca.pem -days 3650 \
  -subj "/C=IT/O=Other CA/CN=Other CA" 2>/dev/null
openssl req -new -newkey rsa:2048 -nodes -keyout untrusted.key -subj "/C=IT/O=Test/CN=Ignoto" -out untrusted.csr 2>/dev/null
openssl x509 -req -in untrusted.csr -CA other-ca.pem -CAkey other-ca.key -set_serial 7 -days 3650 -out untrusted.pem 2>/dev/null
openssl pkcs12 -export -inkey untrusted.key -in untrusted.pem -out untrusted.p12 -passout pass:test
openssl ca -gencrl -config ca.cnf -out testca.crl.pem 2>/dev/null
openssl crl -in testca.crl.pem -outform DER -out testca.crl
openssl x509 -in firma.pem -outform DER -out firma.der
openssl x509 -in ca/ca.pem -outform DER -out ../elencoprivato/test-ca.cer
softhsm2-util --init-token --free --label CNS --pin 12345678 --so-pin 87654321 >/dev/null
softhsm2-util --import firma.key --token CNS --label firma --id 01 --pin 12345678 >/dev/null
pkcs11-tool --module $LIB --token-label CNS --login --pin 12345678 \
  --write-object firma.der --type cert --id 01 --label firma >/dev/null
